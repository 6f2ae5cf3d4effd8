// Stand-in for the client app's open API (the client app is a host that can't be had here): it
// checks the media files, starts the client app with an Intent carrying the request and answers
// the listener.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kwai.opensdk.sdk.b.a.a;
import com.kwai.opensdk.sdk.b.b.e;
import com.kwai.opensdk.sdk.b.b.g;
import com.kwai.opensdk.sdk.b.b.k;
import com.kwai.opensdk.sdk.b.c.c_2;

import java.io.File;

public class d_2 implements com.kwai.opensdk.sdk.openapi.c_2 {
    private static final String CLIENT_PACKAGE = "com.smile.gifmaker";
    private static final int ERROR_NO_FILE = 1001;
    private final String appId;
    private b_2 listener;

    public d_2(Context context) {
        String id = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            id = metaData == null ? null : metaData.getString("KwaiAppId");
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        appId = id;
    }

    @Override
    public String a() {
        return appId;
    }

    @Override
    public void c(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void b(a request, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(CLIENT_PACKAGE)
                .putExtra("command", request.a_3).putExtra("appId", request.b);
        e media = request instanceof g ? ((g) request).e_3 : request instanceof k ? ((k) request).e_3 : null;
        if (media != null) {
            for (String path : media.a) {
                if (!new File(path).isFile()) {
                    answer(ERROR_NO_FILE, "No such file: " + path);
                    return;
                }
            }
            intent.putStringArrayListExtra("paths", media.a).putExtra("title", media.b).putExtra("text", media.e);
        } else if (request instanceof c_2) {
            com.kwai.opensdk.sdk.b.c.a message = ((c_2) request).e;
            intent.putExtra("url", message.d.a).putExtra("title", message.a)
                    .putExtra("text", message.b).putExtra("thumb", message.c);
        }
        activity.startActivity(intent);
        answer(1, null);
    }

    private void answer(int code, String message) {
        if (listener != null) {
            listener.onRespResult(new com.kwai.opensdk.sdk.b.a.b_2(code, message));
        }
    }
}
