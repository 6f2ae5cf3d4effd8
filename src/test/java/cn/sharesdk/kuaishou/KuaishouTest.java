package cn.sharesdk.kuaishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KuaishouTest {
    private final BlockingQueue<List<Object>> events = new LinkedBlockingQueue<>();
    private Application application;
    private Activity activity;
    private Kuaishou kuaishou;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        MobSDK.init(application);
        PackageInfo client = new PackageInfo();
        client.packageName = "com.smile.gifmaker";
        shadowOf(application.getPackageManager()).installPackage(client);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareSDK.setActivity(activity);
        devinfo("AppId", "app", "AppSecret", "secret");
        ShareSDK.setNetworkDevInfo(Kuaishou.NAME, new HashMap<>());
        kuaishou = new Kuaishou();
        kuaishou.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                events.add(Arrays.asList("complete", action, res));
            }

            public void onError(Platform platform, int action, Throwable throwable) {
                events.add(Arrays.asList("error", action, throwable.getMessage()));
            }

            public void onCancel(Platform platform, int action) {
                events.add(Arrays.asList("cancel", action));
            }
        });
    }

    private static void devinfo(String... keysAndValues) {
        HashMap<String, Object> info = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            info.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        ShareSDK.setPlatformDevInfo(Kuaishou.NAME, info);
    }

    /** The next callback, waiting for those that come on a worker thread. */
    private List<Object> next() throws InterruptedException {
        List<Object> event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", event);
        return event;
    }

    @Test
    public void friendListFollowTimelineAndCustomProtocolAreCancelled() throws Exception {
        kuaishou.getFriendList(10, 0, null);
        kuaishou.follow("someone");
        kuaishou.timeline(10, 0, null);
        kuaishou.doCustomerProtocol("/custom", "GET", 42, new HashMap<>(), new HashMap<>());
        assertEquals(Arrays.asList("cancel", 2), next());
        assertEquals(Arrays.asList("cancel", 6), next());
        assertEquals(Arrays.asList("cancel", 7), next());
        assertEquals(Arrays.asList("cancel", 42), next());
    }

    @Test
    public void authorizeChecksCredentialsAndClientBeforeLogin() throws Exception {
        devinfo("AppId", "app");
        kuaishou.authorize();
        assertEquals(Arrays.asList("error", Platform.ACTION_AUTHORIZING, "The params of appID or appSecret is missing !"), next());

        shadowOf(application.getPackageManager()).removePackage("com.smile.gifmaker");
        kuaishou.authorize();
        assertEquals(Arrays.asList("error", Platform.ACTION_AUTHORIZING, "The client does not exist"), next());
    }
}
