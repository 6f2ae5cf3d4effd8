// Stand-in for the client app's video publish request.
package com.kwai.opensdk.sdk.b.b;

public class k extends com.kwai.opensdk.sdk.b.a.a {
    public e e_3;
}
