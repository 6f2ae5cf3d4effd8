/*
 * Runs the open-SDK login and exchanges its authorization code for token fields used by the
 * Kuaishou platform class. One shared instance holds the activity, credentials and listener, which
 * callers set before authorize. authorize builds a login request and passes loginCallback; on
 * success that callback requests a token on a new thread and hands a Bundle of string fields to
 * the listener. fetchUserInfo makes a blocking request with a stored token and returns the parsed
 * JSON map.
 */
package cn.sharesdk.kuaishou;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import c.b.a.c.b_2;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.network.SSDKNetworkHelper;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.tools.network.KVPair;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;

public class KuaishouAuthorizer {
    /**
     * volatile so a thread that skips the lock in getInstance sees a fully constructed instance.
     */
    private static volatile KuaishouAuthorizer instance;
    private AuthorizeListener authorizeListener;
    private Activity activity;
    public static String userInfoKey = "user_info";
    /**
     * Passed to the login request builder in authorize.
     */
    public static String authAppId = "3421";
    /**
     * Looked up once, in the constructor; both network methods use it.
     */
    private SSDKNetworkHelper networkHelper;

    private String appId;
    private String appSecret;

    private KuaishouAuthorizer() {
        networkHelper = SSDKNetworkHelper.getInstance();
    }

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads from each creating one.
     */
    public static KuaishouAuthorizer getInstance() {
        if (instance == null) {
            synchronized (KuaishouAuthorizer.class) {
                if (instance == null) {
                    instance = new KuaishouAuthorizer();
                }
            }
        }
        return instance;
    }

    /**
     * These setters change shared state; the last values set before a callback runs are the ones
     * used.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAuthorizeListener(AuthorizeListener authorizeListener) {
        this.authorizeListener = authorizeListener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Stores the listener first, because loginCallback reads authorizeListener when the login
     * result arrives; a later authorize call replaces it.
     */
    public void authorize(AuthorizeListener authorizeListener) {
        setAuthorizeListener(authorizeListener);
        c.b.a.d.a.a.b_2 builder = new c.b.a.d.a.a.b_2();
        builder.d(KuaishouAuthorizer.authAppId);
        builder.b("code");
        builder.c(1);
        c.b.a.d.a.a request = builder.a();
        c.b.a.b_2.e().k(activity, request, loginCallback);
    }

    /**
     * Created once per instance; each callback reads authorizeListener at the moment it runs.
     */
    c.b.a.a loginCallback = new c.b.a.a() {

        public void onCancel() {
            if (authorizeListener != null) {
                authorizeListener.onCancel();
            } else {
                SSDKLog.b().a("Please set authorizeListener");
            }
        }

        public void onFailed(String error, int resultCode, String errorMsg) {
            if (authorizeListener != null) {

                // The message is built from error and errorMsg only; resultCode is not included.
                authorizeListener.onError(new Throwable("error: " + error + " error message: " + errorMsg));
            } else {
                SSDKLog.b().a("Please set authorizeListener");
            }
        }

        public void onSuccess(b_2 kwaiLoginResp) {
            String code = kwaiLoginResp.b();
            // The token request blocks, so it runs on a new thread; as a result, the listener's
            // onComplete and onError are called on that thread.
            new Thread() {
                @Override
                public void run() {
                    // An empty code cannot be exchanged, so it is reported as an error before any
                    // request is made.
                    if (TextUtils.isEmpty(code)) {
                        if (authorizeListener != null) {
                            Throwable throwable = new Throwable("get code is null");
                            authorizeListener.onError(throwable);
                        }
                        return;
                    }
                    String result = requestAccessToken(code);
                    // null means httpGet threw; requestAccessToken has already logged the
                    // throwable.
                    if (result == null) {
                        if (authorizeListener != null) {
                            Throwable throwable = new Throwable("Authorize token is empty");
                            authorizeListener.onError(throwable);
                        }
                        return;
                    }


                    Bundle bundle = new Bundle();

                    HashMap<String, Object> hashMap = new Hashon().fromJson(result);
                    if (hashMap.containsKey("result")) {
                        // A result of 1 means success. For example, a reply of
                        // {"result":1,"access_token":"t"} yields a Bundle in which the absent
                        // fields such as open_id hold the text "null".
                        int resCode = Integer.parseInt(String.valueOf(hashMap.get("result")));
                        if (resCode == 1) {
                            String resultCode = String.valueOf(hashMap.get("result"));
                            bundle.putString("result", resultCode);

                            String accessToken = String.valueOf(hashMap.get("access_token"));
                            bundle.putString("access_token", accessToken);
                            String openId = String.valueOf(hashMap.get("open_id"));
                            bundle.putString("open_id", openId);

                            String expiresIn = String.valueOf(hashMap.get("expires_in"));
                            bundle.putString("expires_in", expiresIn);
                            String tokenType = String.valueOf(hashMap.get("token_type"));
                            bundle.putString("token_type", tokenType);
                            String refreshToken = String.valueOf(hashMap.get("refresh_token"));
                            bundle.putString("refresh_token", refreshToken);

                            if (authorizeListener != null) {
                                authorizeListener.onComplete(bundle);
                            } else {
                                SSDKLog.b().a("Please set authorizeListener");
                            }
                        } else {
                            String resultCode = String.valueOf(hashMap.get("result"));
                            bundle.putString("result", resultCode);
                            String error = String.valueOf(hashMap.get("error"));
                            bundle.putString("error", error);
                            String error_msg = String.valueOf(hashMap.get("error_msg"));
                            bundle.putString("error_msg", error_msg);
                            if (authorizeListener != null) {
                                // The error text joins result, error and error_msg with spaces;
                                // for example, 2, "e" and "m" give "2 e m".
                                Throwable throwable = new Throwable(resultCode + " " + error + " " + error_msg);
                                authorizeListener.onError(throwable);
                            }
                        }
                    }
                }
            }.start();
        }
    };

    /**
     * Exchanges the one-time code for a token and returns the raw JSON text. It returns null when
     * httpGet throws; the throwable is logged, and the caller reports the error.
     */
    public String requestAccessToken(String code) {
        String result = null;
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();

        // Sends the code with the credentials set through setAppId and setAppSecret, so those must
        // be set before the login callback fires.
        params.add(new KVPair<String>("grant_type", "code"));
        params.add(new KVPair<String>("app_id", appId));
        params.add(new KVPair<String>("app_secret", appSecret));
        params.add(new KVPair<String>("code", code));
        try {
            // 68 is the same value that Kuaishou.getPlatformId returns.
            result = networkHelper.httpGet("https://open.kuaishou.com/oauth2/access_token", params, "/oauth2/access_token", 68);
        } catch (Throwable throwable) {
            SSDKLog.b().a("Kuaishou getAuthorizeOpenId catch");
            SSDKLog.b().b(throwable);
        }
        return result;

    }

    /**
     * 获取快手用户信息
     */
    public HashMap<String, Object> fetchUserInfo(String token, String appId) throws Throwable {
        // Uses the appId passed in, not the stored one. Network failures propagate to the caller,
        // and a null response returns null.
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        params.add(new KVPair<String>("app_id", appId));
        params.add(new KVPair<String>("access_token", token));
        String result = networkHelper.httpGet("https://open.kuaishou.com/openapi/user_info", params, "/openapi/user_info", 68);
        if (result != null) {
            return new Hashon().fromJson(result);
        }
        return null;
    }
}
