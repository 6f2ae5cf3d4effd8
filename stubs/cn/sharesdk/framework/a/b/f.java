// Stand-in for the framework's share content type; platforms name f.a only as a return type.
package cn.sharesdk.framework.a.b;

public class f {
    public static class a {
    }
}
