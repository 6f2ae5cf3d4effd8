/*
 * Connects the share framework's Platform contract to the Kuaishou client. It reads the developer
 * credentials, runs authorization through the KuaishouAuthorizer singleton, stores the returned
 * token fields in db, fetches profile data, and sends image, video or web page shares to the
 * installed client. doShare picks one of two share paths: byPassShare when the BypassApproval flag
 * is set, or an open-SDK request whose reply goes through one response listener. Results reach the
 * caller through the inherited listener field, not through return values.
 */
package cn.sharesdk.kuaishou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import c.b.a.b_2;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.a.b.f;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.framework.utils.g;

import com.kwai.opensdk.sdk.b.b.e;
import com.kwai.opensdk.sdk.b.b.k;
import com.kwai.opensdk.sdk.openapi.c_2;
import com.kwai.opensdk.sdk.openapi.d_2;
import com.mob.MobSDK;
import com.mob.tools.utils.ResHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Kuaishou extends Platform {

    /**
     * The simple class name, "Kuaishou", is what getName reports for this platform.
     */
    public static final String NAME = Kuaishou.class.getSimpleName();
    /**
     * Set to this in doShare before the response listener is built; the SDK response callback
     * reports its outcomes against it.
     */
    private Platform sharePlatform;
    /**
     * 开发者被授予审核状态
     */
    private boolean bypassApproval;

    /**
     * Filled by initDevInfo or overwritten by setNetworkDevinfo; doAuthorize refuses to start if
     * either this or appSecret is empty, and userInfor needs appId.
     */
    private String appId;
    private String appSecret;

    public Kuaishou() {
        // Sets the inherited package name that identifies the client app.
        pkgName = "com.smile.gifmaker";
    }

    @Override
    public boolean hasShareCallback() {
        return false;
    }

    @Override
    protected boolean checkAuthorize(int action, Object extra) {
        // Without a client every action fails here. Shares skip authorization. Any other action
        // with an invalid token starts innerAuthorize and returns false, so that action is not run
        // now.
        if (!isClientValid) {
            if (listener != null) {
                listener.onError(this, action, new Throwable("The client does not exist"));
            }
            return false;
        } else {
            if (action == ACTION_SHARE) {
                return true;
            } else {
                if (!this.isAuthValid()) {
                    innerAuthorize(action, extra);
                    return false;
                }
                return true;
            }
        }
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected int getPlatformId() {
        return 68;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void initDevInfo(String platformName) {
        // Only the exact string "true" enables the bypass path; null, "TRUE" or any other value
        // leaves it false.
        bypassApproval = "true".equals(getDevinfo("BypassApproval"));
        appId = getDevinfo("AppId");
        appSecret = getDevinfo("AppSecret");
    }

    @Override
    protected void setNetworkDevinfo() {
        // Replaces both credentials with the network dev info; bypassApproval keeps whatever
        // initDevInfo set.
        appId = getNetworkDevinfo("AppId", "AppId");
        appSecret = getNetworkDevinfo("AppSecret", "AppSecret");
    }

    @Override
    protected void doAuthorize(String[] permissions) {
        try {
            // Both credentials are checked first because the authorizer sends them in the token
            // request; either one empty ends authorization with an error.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                if (listener != null) {
                    listener.onError(this, ACTION_AUTHORIZING, new Throwable("The params of appID or appSecret is missing !"));
                }
            } else {
                if (isClientValid) {
                    // An activity set through ShareSDK is required; its Application is passed to
                    // b_2.h before the authorizer runs.
                    Activity activity = ShareSDK.getAuthActivity();
                    if (activity != null) {
                        b_2.h(activity.getApplication());
                    } else if (listener != null) {
                        listener.onError(this, ACTION_AUTHORIZING, new Throwable("Please set activity by ShareSDK.setActivity()"));
                        return;
                    }

                    // The singleton keeps activity and credentials from the previous call, so all
                    // three are set again before every authorize.
                    KuaishouAuthorizer authorizer = KuaishouAuthorizer.getInstance();
                    authorizer.setActivity(activity);
                    authorizer.setAppId(appId);
                    authorizer.setAppSecret(appSecret);
                    authorizer.authorize(new AuthorizeListener() {
                        public void onCancel() {
                            if (listener != null) {
                                listener.onCancel(Kuaishou.this, ACTION_AUTHORIZING);
                            }
                        }

                        public void onComplete(Bundle bundle) {

                            // The authorizer fills each value with String.valueOf, so a field
                            // missing from the server reply arrives as the text "null", not as
                            // null.
                            String token = bundle.getString("access_token");
                            String open_id = bundle.getString("open_id");
                            String expires_in = bundle.getString("expires_in");
                            String token_type = bundle.getString("token_type");
                            String refresh_token = bundle.getString("refresh_token");
                            db.putToken(token);
                            db.put("open_id", open_id);
                            long expiresIn = 0L;
                            // A value that does not parse leaves expiresIn at 0; for example
                            // "null" stores an expiry of 0.
                            try {
                                expiresIn = ResHelper.parseLong(expires_in);
                            } catch (Throwable ignore) {
                            }
                            db.put("token_type", token_type);
                            db.putExpiresIn(expiresIn);
                            db.put("refreshToken", refresh_token);
                            // Called only after every token field is written to db, so whatever
                            // runs next can read the stored token.
                            Kuaishou.this.afterRegister(ACTION_AUTHORIZING, null);
                        }

                        public void onError(Throwable throwable) {
                            if (listener != null) {
                                listener.onError(Kuaishou.this, ACTION_AUTHORIZING, throwable);
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onError(this, ACTION_AUTHORIZING, new Throwable("no client error"));
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any throwable raised while setting up authorization is logged and reported as an
            // authorization error.
            SSDKLog.b().a("Kuaishou catch ");
            if (listener != null) {
                listener.onError(this, ACTION_AUTHORIZING, throwable);
            }

        }


    }

    @Override
    protected void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> values, HashMap<String, String> filePaths) {
        // Custom API calls are not supported; they are reported as a cancel, not as an error.
        if (listener != null) {
            listener.onCancel(this, action);
        }
    }

    @Override
    protected void doShare(ShareParams shareParams) {
        if (isClientValid) {
            // The bypass path does not use the open-SDK api object or the response listener below.
            if (bypassApproval) {
                byPassShare(shareParams);
            } else {
                // Records the platform before the anonymous listener is created, because that
                // listener reports through sharePlatform rather than through this.
                sharePlatform = this;
                d_2 api = new d_2(MobSDK.getContext());
                com.kwai.opensdk.sdk.openapi.b_2 respListener = new com.kwai.opensdk.sdk.openapi.b_2() {

                    @Override
                    public void onRespResult(com.kwai.opensdk.sdk.b.a.b_2 kwaiResp) {
                        // Only a value of 1 counts as success and -1 as cancel. Any other value
                        // becomes an error whose text combines a and b; for example a value of 2
                        // gives "errorCode: 2 errorMsg: " followed by b.
                        int errorCode = kwaiResp.a;
                        if (errorCode == 1) {
                            //发布成功的回调
                            if (listener != null) {
                                HashMap<String, Object> res = new HashMap<>();
                                // The success result map holds only the original ShareParams under
                                // the key "ShareParams".
                                res.put("ShareParams", shareParams);

                                listener.onComplete(sharePlatform, ACTION_SHARE, res);
                            }
                        } else if (errorCode == -1) {
                            //取消操作
                            if (listener != null) {
                                listener.onCancel(sharePlatform, ACTION_SHARE);
                            }
                        } else {
                            //发布失败的回调
                            if (listener != null) {
                                String errorMsg = "errorCode: " + kwaiResp.a + " errorMsg: " + kwaiResp.b;
                                Throwable throwable = new Throwable(errorMsg);
                                listener.onError(sharePlatform, ACTION_SHARE, throwable);
                            }
                        }
                    }

                };

                // Only image, video and web page shares are handled; any other share type is
                // reported as an error before any request is built.
                int shareType = shareParams.getShareType();
                if (shareType == Platform.SHARE_IMAGE) {
                    shareImage(api, shareParams, respListener);
                } else if (shareType == Platform.SHARE_VIDEO) {
                    shareVideo(api, shareParams, respListener);
                } else if (shareType == Platform.SHARE_WEBPAGE) {
                    shareWebpage(api, shareParams, respListener);
                } else {
                    if (listener != null) {
                        Throwable throwable = new Throwable("Please set right shareType");
                        listener.onError(this, ACTION_SHARE, throwable);
                    }
                }
            }
        } else {

            // Without an installed client, neither share path is tried.
            if (listener != null) {
                Throwable throwable = new Throwable("no client exception");
                listener.onError(this, ACTION_SHARE, throwable);
            }
        }

    }

    @Override
    protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> data) {
        // Friendship data is not supported, so this returns null.
        return null;
    }

    @Override
    protected void getFriendList(int count, int page, String account) {
        if (this.listener != null) {
            // Friend lists are not supported and are reported as a cancel through the listener.
            this.listener.onCancel(this, 2);
        }

    }

    @Override
    protected void follow(String account) {
        if (this.listener != null) {
            // Following is not supported and is reported as a cancel.
            this.listener.onCancel(this, 6);
        }
    }

    @Override
    protected void userInfor(String account) {
        try {
            // Uses the token stored by the authorization callback; a profile can be fetched only
            // after a successful authorization.
            String token = db.getToken();
            if (TextUtils.isEmpty(token)||TextUtils.isEmpty(appId)) {
                if (listener != null) {
                    Throwable throwable = new Throwable("token or appId is null");
                    listener.onError(this, ACTION_USER_INFOR, throwable);
                    return;
                }
            }

            // A blocking network request made on the caller's thread; failures it throws are
            // caught below.
            HashMap<String, Object> result = KuaishouAuthorizer.getInstance().fetchUserInfo(token, appId);
            if (result == null) {
                if (listener != null) {
                    Throwable throwable = new Throwable("request userinfo is error return null");
                    listener.onError(this, ACTION_USER_INFOR, throwable);
                    return;
                }
            }
            // The result field is read as text; if it is missing it becomes "null", parseInt
            // throws, and the catch block reports that as an error.
            int resCode = Integer.parseInt(String.valueOf(result.get("result")));
            if (resCode == 1) {
                // Expects user_info to be a nested map. Each profile field is stored as text, so
                // an absent field is stored as "null".
                HashMap<String, Object> userInforMap = (HashMap<String, Object>) result.get("user_info");
                String head = String.valueOf(userInforMap.get("head"));
                String city = String.valueOf(userInforMap.get("city"));
                String sex = String.valueOf(userInforMap.get("sex"));
                String name = String.valueOf(userInforMap.get("name"));
                String bigHead = String.valueOf(userInforMap.get("bigHead"));
                db.put("head", head);
                db.put("city", city);
                db.put("sex", sex);
                db.put("name", name);
                db.put("bigHead", bigHead);
                //回调
                if (listener != null) {
                    // The listener receives the whole response map, not just the user_info part.
                    listener.onComplete(this, ACTION_USER_INFOR, result);
                }

            } else {
                // A failing result is reported as an error; absent fields read "null".

                String error_msg = String.valueOf(result.get("error_msg"));

                String error = String.valueOf(result.get("error"));
                String resultCode = String.valueOf(result.get("result"));
                if (listener != null) {
                    Throwable throwable = new Throwable("error_code: " + resultCode + " error: " + error + " error_msg: " + error_msg);
                    listener.onError(this, ACTION_USER_INFOR, throwable);
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including a parse or cast error, is logged and then reported as a
            // user-info error.
            SSDKLog.b().b(throwable);
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, throwable);
            }

        }
    }

    @Override
    protected HashMap<String, Object> getFollowers(int count, int page, String account) {
        // Follower lists are not supported; this returns null.
        return null;
    }

    @Override
    protected HashMap<String, Object> getFollowings(int count, int page, String account) {
        return null;
    }

    @Override
    protected HashMap<String, Object> getBilaterals(int count, int page, String account) {
        return null;
    }

    @Override
    protected void timeline(int count, int page, String account) {
        if (this.listener != null) {
            // Timelines are not supported and are reported as a cancel.
            this.listener.onCancel(this, 7);
        }
    }

    @Override
    protected f.a filterShareContent(ShareParams shareParams, HashMap<String, Object> platformDevInfo) {
        // Returns null, so no filtered share content is produced for this platform.
        return null;
    }

    /**
     * Share path used when BypassApproval is set. It configures g with a fixed package and
     * activity name for each request; only image and video shares are accepted.
     */
    public void byPassShare(ShareParams shareParams) {
        try {
            int shareType = shareParams.getShareType();
            if (shareType == Platform.SHARE_IMAGE) {
                g g = new g();
                g.a("com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity");
                // Completion is reported as soon as this call returns; the result does not come
                // from the client app.
                g.a(shareParams, this);
                HashMap<String, Object> res = new HashMap<>();
                res.put("ShareParams", shareParams);
                if (listener != null) {
                    listener.onComplete(this, ACTION_SHARE, res);
                }
            } else if (shareType == Platform.SHARE_VIDEO) {
                // A video Uri takes priority over a file path; for video, the listener itself is
                // handed to g rather than completed here.
                if (shareParams.getVideoUri() != null) {
                    g g = new g();
                    g.a("com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity");
                    g.a(shareParams.getVideoUri(), this, listener);
                } else if (!TextUtils.isEmpty(shareParams.getFilePath())) {
                    g g = new g();
                    g.a("com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity");
                    g.a(shareParams.getFilePath(), this, listener);
                } else {
                    // With neither a Uri nor a file path there is nothing to share, so an error is
                    // reported.
                    if (listener == null) {
                        return;
                    }
                    Throwable throwable = new Throwable("Please set video params");
                    listener.onError(this, ACTION_SHARE, throwable);
                }
            } else {
                if (listener == null) {
                    return;
                }
                Throwable throwable = new Throwable("Please set shareType");
                listener.onError(this, ACTION_SHARE, throwable);
            }
        } catch (Throwable throwable) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, throwable);
            }

        }
    }


    /**
     * Builds a single-image publish request. The image path and activity are required; title and
     * text are added only when non-empty.
     */
    public void shareImage(c_2 api, ShareParams shareParams, com.kwai.opensdk.sdk.openapi.b_2 responseListener) {
        String imagePath = shareParams.getImagePath();
        if (TextUtils.isEmpty(imagePath) && listener != null) {
            Throwable throwable = new Throwable("Please set imagePath");
            listener.onError(this, ACTION_SHARE, throwable);
            return;
        }

        Activity activity = shareParams.getActivity();
        if (activity == null && listener != null) {
            Throwable throwable = new Throwable("Please setActivity by Platform.ShareParams class");
            listener.onError(this, ACTION_SHARE, throwable);
            return;
        }
        String title = shareParams.getTitle();
        String text = shareParams.getText();

        //分享图片请求
        com.kwai.opensdk.sdk.b.b.g kwaiAPIRequest = new com.kwai.opensdk.sdk.b.b.g();
        // The request is filled from api.a() before it is sent.
        kwaiAPIRequest.b = api.a();  //应用 id
        kwaiAPIRequest.a_3 = "SinglePicturePublish";     //功能名称
        kwaiAPIRequest.e_3 = new e();
        ArrayList<String> images = new ArrayList<String>();
        images.add(imagePath);
        kwaiAPIRequest.e_3.a = images;   //图片路径列表
        // The response listener is handed to api before api.b sends the request, so the reply has
        // a listener to reach.
        api.c(responseListener);
        if (!TextUtils.isEmpty(title)) {
            kwaiAPIRequest.e_3.b = title;  //图片标题
        }
        if (!TextUtils.isEmpty(text)) {
            kwaiAPIRequest.e_3.e = text;
        }
        // c is set to false on every image request.
        kwaiAPIRequest.e_3.c = false;
        api.b(kwaiAPIRequest, activity); //调起快手app发布页面
    }

    /**
     * Builds a single-video publish request. The activity is checked before the path, so when both
     * are missing the activity error is reported; this order is the reverse of shareImage.
     */
    public void shareVideo(c_2 api, ShareParams shareParams, com.kwai.opensdk.sdk.openapi.b_2 responseListener) {
        k kwaiAPIRequest = new k();
        kwaiAPIRequest.b = api.a();  //应用 id
        kwaiAPIRequest.a_3 = "SingleVideoPublish"; //功能名称
        Activity activity = shareParams.getActivity();
        if (activity == null && listener != null) {
            Throwable throwable = new Throwable("Please setActivity by Platform.ShareParams class");
            listener.onError(this, ACTION_SHARE, throwable);
            return;
        }
        String videoPath = shareParams.getFilePath();

        if (TextUtils.isEmpty(videoPath) && listener != null) {
            Throwable throwable = new Throwable("Please set video path by setFilePath");
            listener.onError(this, ACTION_SHARE, throwable);
            return;
        }

        // As with images, the listener is handed to api before the request is sent at the end.
        api.c(responseListener);
        kwaiAPIRequest.e_3 = new e();
        ArrayList<String> videos = new ArrayList<String>();
        videos.add(videoPath);
        kwaiAPIRequest.e_3.a = videos;   //视频路径列表
        String title = shareParams.getTitle();
        if (!TextUtils.isEmpty(title)) {
            kwaiAPIRequest.e_3.b = title;  //视频标题
        }

        kwaiAPIRequest.e_3.c = false;
        String text = shareParams.getText();
        if (!TextUtils.isEmpty(text)) {
            kwaiAPIRequest.e_3.e = text;
        }
        api.b(kwaiAPIRequest, activity); //调起快手app发布页面
    }

    /**
     * Web page shares need title, text, url, bitmap and activity. They are checked in that order,
     * and only the first missing one is reported; for example, an empty text with no url reports
     * "Please set text params".
     */
    public void shareWebpage(c_2 api, ShareParams shareParams, com.kwai.opensdk.sdk.openapi.b_2 responseListener) {
        String title = shareParams.getTitle();
        if (TextUtils.isEmpty(title) && listener != null) {
            Throwable throwable = new Throwable("Please set title params");
            listener.onError(this, ACTION_SHARE, throwable);
            return;
        }
        String text = shareParams.getText();
        if (TextUtils.isEmpty(text) && listener != null) {
            Throwable throwable = new Throwable("Please set text params");
            listener.onError(this, ACTION_SHARE, throwable);
            return;
        }
        String webUrl = shareParams.getUrl();
        if (TextUtils.isEmpty(webUrl) && listener != null) {
            Throwable throwable = new Throwable("Please set url params");
            listener.onError(this, ACTION_SHARE, throwable);
            return;
        }
        Bitmap bitmap = shareParams.getImageData();
        if (bitmap == null && listener != null) {
            Throwable throwable = new Throwable("Please set bitmap params");
            listener.onError(this, ACTION_SHARE, throwable);
            return;
        }

        Activity activity = shareParams.getActivity();
        if (activity == null && listener != null) {
            Throwable throwable = new Throwable("Please setActivity by Platform.ShareParams class");
            listener.onError(this, ACTION_SHARE, throwable);
            return;
        }

        // Every required field has been checked before the listener is handed to api and the
        // request is built.
        api.c(responseListener);
        com.kwai.opensdk.sdk.b.c.c_2 kwaiAPIRequest = new com.kwai.opensdk.sdk.b.c.c_2();
        kwaiAPIRequest.b = api.a();  //应用 id
        kwaiAPIRequest.a_3 = "sharemessage";            //功能名称
        // The message holds the title and text, with the web object carrying the url.
        com.kwai.opensdk.sdk.b.c.a message = new com.kwai.opensdk.sdk.b.c.a();
        kwaiAPIRequest.e = message;
        com.kwai.opensdk.sdk.b.c.b_2 webObject = new com.kwai.opensdk.sdk.b.c.b_2();
        message.d = webObject;
        webObject.a = webUrl;                //网页地址
        message.a = title;                //分享卡片的文本标题
        message.b = text;    //分享卡片的文本信息
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is encoded to PNG bytes in memory; PNG is lossless, so the quality of 100 has
        // no effect, and a large bitmap yields a large byte array.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        kwaiAPIRequest.e.c = stream.toByteArray();  //卡片图片数据
        api.b(kwaiAPIRequest, activity); //调起快手app 相关功能页面
    }
}
