// Stand-in for the client app's open API answer: a the result code, b the message.
package com.kwai.opensdk.sdk.b.a;

public class b_2 {
    public int a;
    public String b;

    public b_2(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
