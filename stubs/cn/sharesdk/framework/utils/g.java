// Stand-in for the framework's bypass share: sends a file straight to one activity of the client
// app with an ACTION_SEND Intent, started from MobSDK.getContext().
package cn.sharesdk.framework.utils;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileNotFoundException;

public class g {
    private String pkg;
    private String activityClass;

    public void a(String pkg, String activityClass) {
        this.pkg = pkg;
        this.activityClass = activityClass;
    }

    /** Sends the image file of the params; throws when it is not an existing file. */
    public void a(Platform.ShareParams shareParams, Platform platform) throws Throwable {
        send(fileUri(shareParams.getImagePath()), "image/*");
    }

    public void a(Uri video, Platform platform, PlatformActionListener listener) {
        sendVideo(video, null, platform, listener);
    }

    public void a(String videoPath, Platform platform, PlatformActionListener listener) {
        sendVideo(null, videoPath, platform, listener);
    }

    /** Sends the video by its Uri, else by its file path, and reports the outcome. */
    private void sendVideo(Uri video, String videoPath, Platform platform, PlatformActionListener listener) {
        try {
            send(video != null ? video : fileUri(videoPath), "video/*");
            if (listener != null) {
                listener.onComplete(platform, Platform.ACTION_SHARE, null);
            }
        } catch (Throwable throwable) {
            if (listener != null) {
                listener.onError(platform, Platform.ACTION_SHARE, throwable);
            }
        }
    }

    private static Uri fileUri(String path) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return Uri.fromFile(file);
    }

    private void send(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(pkg, activityClass);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobSDK.getContext().startActivity(intent);
    }
}
