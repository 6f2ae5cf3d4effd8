// Stand-in for the client app's message: a the title, b the text, c the thumb bytes, d the object.
package com.kwai.opensdk.sdk.b.c;

public class a {
    public String a;
    public String b;
    public byte[] c;
    public b_2 d;
}
