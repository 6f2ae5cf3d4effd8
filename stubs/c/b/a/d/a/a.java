// Stand-in for the client app's login request and its builder b_2.
package c.b.a.d.a;

public class a {
    public String appId;
    public String responseType;
    public int type;

    public static class b_2 {
        private final a request = new a();

        public void d(String appId) {
            request.appId = appId;
        }

        public void b(String responseType) {
            request.responseType = responseType;
        }

        public void c(int type) {
            request.type = type;
        }

        public a a() {
            return request;
        }
    }
}
