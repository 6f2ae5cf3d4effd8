// Stand-in for the framework's base platform: the constants, fields and dispatch that a platform
// plug-in is called through (authorize, showUser, share).
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.sharesdk.framework.a.b.f;

import com.mob.MobSDK;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_VIDEO = 2;
    public static final int SHARE_WEBPAGE = 3;

    protected String pkgName;
    protected boolean isClientValid;
    protected PlatformActionListener listener;
    protected final PlatformDb db = new PlatformDb();
    private int pendingAction;
    private Object pendingExtra;

    public abstract boolean hasShareCallback();
    protected abstract boolean checkAuthorize(int action, Object extra);
    public abstract int getVersion();
    protected abstract int getPlatformId();
    public abstract String getName();
    protected abstract void initDevInfo(String platformName);
    protected abstract void setNetworkDevinfo();
    protected abstract void doAuthorize(String[] permissions);
    protected abstract void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> values, HashMap<String, String> filePaths);
    protected abstract void doShare(ShareParams shareParams);
    protected abstract HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> data);
    protected abstract void getFriendList(int count, int page, String account);
    protected abstract void follow(String account);
    protected abstract void userInfor(String account);
    protected abstract HashMap<String, Object> getFollowers(int count, int page, String account);
    protected abstract HashMap<String, Object> getFollowings(int count, int page, String account);
    protected abstract HashMap<String, Object> getBilaterals(int count, int page, String account);
    protected abstract void timeline(int count, int page, String account);
    protected abstract f.a filterShareContent(ShareParams shareParams, HashMap<String, Object> platformDevInfo);

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void authorize() {
        run(ACTION_AUTHORIZING, null);
    }

    public void showUser(String account) {
        run(ACTION_USER_INFOR, account);
    }

    public void share(ShareParams shareParams) {
        run(ACTION_SHARE, shareParams);
    }

    /**
     * Each action here runs on the calling thread and reaches the listener there, whereas ShareSDK
     * runs platform actions on a worker thread and calls the PlatformActionListener from that
     * thread.
     */
    private void run(int action, Object extra) {
        initDevInfo(getName());
        setNetworkDevinfo();
        try {
            MobSDK.getContext().getPackageManager().getPackageInfo(pkgName, 0);
            isClientValid = true;
        } catch (PackageManager.NameNotFoundException e) {
            isClientValid = false;
        }
        if (checkAuthorize(action, extra)) {
            afterRegister(action, extra);
        }
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    protected void innerAuthorize(int action, Object extra) {
        pendingAction = action;
        pendingExtra = extra;
        doAuthorize(null);
    }

    protected void afterRegister(int action, Object extra) {
        if (action == ACTION_AUTHORIZING) {
            int next = pendingAction;
            pendingAction = 0;
            if (next != 0 && next != ACTION_AUTHORIZING) {
                afterRegister(next, pendingExtra);
            } else if (listener != null) {
                listener.onComplete(this, ACTION_AUTHORIZING, null);
            }
        } else if (action == ACTION_USER_INFOR) {
            userInfor((String) extra);
        } else if (action == ACTION_SHARE) {
            doShare((ShareParams) extra);
        }
    }

    public String getDevinfo(String key) {
        return ShareSDK.getDevinfo(getName(), key, false);
    }

    public String getNetworkDevinfo(String key, String localKey) {
        String value = ShareSDK.getDevinfo(getName(), key, true);
        return value != null ? value : getDevinfo(localKey);
    }

    public static class ShareParams {
        private int shareType;
        private String title, text, imagePath, filePath, url;
        private Bitmap imageData;
        private Uri videoUri;
        private Activity activity;

        public int getShareType() { return shareType; }
        public void setShareType(int shareType) { this.shareType = shareType; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getImagePath() { return imagePath; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public String getFilePath() { return filePath; }
        public void setFilePath(String filePath) { this.filePath = filePath; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public Bitmap getImageData() { return imageData; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public Uri getVideoUri() { return videoUri; }
        public void setVideoUri(Uri videoUri) { this.videoUri = videoUri; }
        public Activity getActivity() { return activity; }
        public void setActivity(Activity activity) { this.activity = activity; }
    }
}
