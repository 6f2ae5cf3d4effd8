// Stand-in for the client app's open API: a() the app id, b sends a request, c sets the listener.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;

public interface c_2 {
    String a();

    void b(com.kwai.opensdk.sdk.b.a.a request, Activity activity);

    void c(b_2 listener);
}
