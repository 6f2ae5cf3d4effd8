// Stand-in for the client app's open API base request: b the app id, a_3 the command.
package com.kwai.opensdk.sdk.b.a;

public class a {
    public String b;
    public String a_3;
}
