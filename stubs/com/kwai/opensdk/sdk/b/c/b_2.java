// Stand-in for the client app's web page object: a the url.
package com.kwai.opensdk.sdk.b.c;

public class b_2 {
    public String a;
}
