// Stand-in for the client app's share message request.
package com.kwai.opensdk.sdk.b.c;

public class c_2 extends com.kwai.opensdk.sdk.b.a.a {
    public a e;
}
