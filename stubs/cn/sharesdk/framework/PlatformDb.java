// Stand-in for the framework's per-platform store of the token and user data, kept in memory.
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<>();
    private String token;
    private long expiresIn;
    private long expiresSetAt;

    public void putToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** Seconds from now; 0 when no expiry is known. */
    public void putExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
        expiresSetAt = System.currentTimeMillis();
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(token)
                && (expiresIn == 0 || System.currentTimeMillis() < expiresSetAt + expiresIn * 1000);
    }
}
