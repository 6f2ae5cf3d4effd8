// Stand-in for the client app's login SDK (a sign-in service that can't be had here): once the
// app is registered with h, k answers each login request with a new one-time code.
package c.b.a;

import android.app.Activity;
import android.app.Application;

import java.util.UUID;

public class b_2 {
    private static final b_2 instance = new b_2();
    private Application application;

    public static void h(Application application) {
        instance.application = application;
    }

    public static b_2 e() {
        return instance;
    }

    public void k(Activity activity, c.b.a.d.a.a request, a callback) {
        if (application == null) {
            callback.onFailed("not registered", -1, "Call h(Application) before login");
        } else if (activity == null) {
            callback.onFailed("no activity", -1, "Login needs an activity");
        } else {
            callback.onSuccess(new c.b.a.c.b_2(UUID.randomUUID().toString()));
        }
    }
}
