// Stand-in for the framework's static entry: the activity used for authorization and each
// platform's devinfo, local and from the network.
package cn.sharesdk.framework;

import android.app.Activity;

import java.util.HashMap;

public class ShareSDK {
    private static Activity authActivity;
    private static final HashMap<String, HashMap<String, Object>> devinfo = new HashMap<>();
    private static final HashMap<String, HashMap<String, Object>> networkDevinfo = new HashMap<>();

    public static void setActivity(Activity activity) {
        authActivity = activity;
    }

    public static Activity getAuthActivity() {
        return authActivity;
    }

    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
        devinfo.put(platformName, info);
    }

    public static void setNetworkDevInfo(String platformName, HashMap<String, Object> info) {
        networkDevinfo.put(platformName, info);
    }

    static String getDevinfo(String platformName, String key, boolean network) {
        HashMap<String, Object> info = (network ? networkDevinfo : devinfo).get(platformName);
        Object value = info == null ? null : info.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
