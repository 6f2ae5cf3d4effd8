/*
 * Runs the plug-in once end to end under Robolectric as a host app would. MobSDK, the client
 * package, a local open API server, the authorization activity and devinfo are set up first. It
 * then authorizes, fetches the user, shares an image through the open API and again by bypass, and
 * asks for the friend list. Every callback prints a line and releases a permit that the following
 * await() takes, so the lines keep call order.
 */
package cn.sharesdk.kuaishou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import openapi.OpenApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Plays the app and the framework that loads the plug-in: run it with
 * mvn -q test -Dtest=KuaishouExample. It prints one line per callback.
 */
@RunWith(RobolectricTestRunner.class)
public class KuaishouExample {
    /**
     * No permits at start, and a callback that fires on the calling thread before await() leaves
     * its permit waiting, so it is still counted.
     */
    private final Semaphore callbacks = new Semaphore(0);

    private void print(String line) {
        System.out.println(line);
        callbacks.release();
    }

    private void await() throws InterruptedException {
        callbacks.tryAcquire(10, TimeUnit.SECONDS);
    }

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        MobSDK.init(application);
        PackageInfo client = new PackageInfo();
        client.packageName = "com.smile.gifmaker";
        // Platform.run looks pkgName up in the package manager to set isClientValid; without this
        // install, authorize reports that the client does not exist.
        shadowOf(application.getPackageManager()).installPackage(client);
        OpenApiServer server = new OpenApiServer(Map.of("name", "Lin", "sex", "F", "city", "Hangzhou", "head", "h.png", "bigHead", "H.png"));
        // httpGet replaces everything before the path of each request URL with this base, so token
        // and profile calls go to the local server.
        System.setProperty("network.base.url", server.baseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareSDK.setActivity(activity);
        HashMap<String, Object> devinfo = new HashMap<>(Map.of("AppId", "example-app", "AppSecret", "example-secret"));
        ShareSDK.setPlatformDevInfo(Kuaishou.NAME, devinfo);

        Kuaishou kuaishou = new Kuaishou();
        kuaishou.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                print(platform.getName() + " action " + action + " complete: " + res);
            }

            public void onError(Platform platform, int action, Throwable throwable) {
                print(platform.getName() + " action " + action + " error: " + throwable.getMessage());
            }

            public void onCancel(Platform platform, int action) {
                print(platform.getName() + " action " + action + " cancelled");
            }
        });
        kuaishou.authorize();
        await();
        kuaishou.showUser(null);
        await();

        File image = new File(application.getCacheDir(), "example.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);
        params.setImagePath(image.getPath());
        params.setActivity(activity);
        kuaishou.share(params);
        await();
        // setPlatformDevInfo kept this same map, so this put takes effect when the next share
        // reads the devinfo again.
        devinfo.put("BypassApproval", "true");
        kuaishou.share(params);
        await();

        kuaishou.getFriendList(10, 0, null);
        await();
        server.stop();
    }
}
