// Stand-in for the client app's picture publish request.
package com.kwai.opensdk.sdk.b.b;

public class g extends com.kwai.opensdk.sdk.b.a.a {
    public e e_3;
}
