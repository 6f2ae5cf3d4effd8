// Stand-in for the framework's logger, writing to android.util.Log.
package cn.sharesdk.framework.utils;

import android.util.Log;

public class SSDKLog {
    private static final String TAG = "ShareSDK";
    private static final SSDKLog logger = new SSDKLog();

    public static SSDKLog b() {
        return logger;
    }

    public void a(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public void b(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
