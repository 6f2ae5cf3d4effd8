// Stand-in for the client app's login answer: b() is the one-time code.
package c.b.a.c;

public class b_2 {
    private final String code;

    public b_2(String code) {
        this.code = code;
    }

    public String b() {
        return code;
    }
}
