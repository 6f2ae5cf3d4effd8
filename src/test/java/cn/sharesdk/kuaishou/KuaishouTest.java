package cn.sharesdk.kuaishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import openapi.OpenApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KuaishouTest {
    private final BlockingQueue<List<Object>> events = new LinkedBlockingQueue<>();
    private Application application;
    private Activity activity;
    private Kuaishou kuaishou;
    private OpenApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new OpenApiServer(Map.of("name", "Lin", "sex", "F", "city", "Hangzhou", "head", "h.png", "bigHead", "H.png"));
        System.setProperty("network.base.url", server.baseUrl());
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

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("network.base.url");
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

    @Test
    public void authorizeStoresTheIssuedToken() throws Exception {
        kuaishou.authorize();
        assertEquals(Arrays.asList("complete", Platform.ACTION_AUTHORIZING, null), next());
        PlatformDb db = kuaishou.getDb();
        assertTrue(db.isValid());
        assertEquals("open-app", db.get("open_id"));
        assertNotNull(db.get("refreshToken"));
    }

    @Test
    public void showUserAuthorizesFirstThenFetchesTheProfile() throws Exception {
        kuaishou.showUser(null);
        List<Object> event = next();
        assertEquals(Arrays.asList("complete", Platform.ACTION_USER_INFOR), event.subList(0, 2));
        assertEquals("Lin", ((Map<?, ?>) ((Map<?, ?>) event.get(2)).get("user_info")).get("name"));
        assertEquals("Lin", kuaishou.getDb().get("name"));
        assertEquals("Hangzhou", kuaishou.getDb().get("city"));
    }

    @Test
    public void authorizeErrorPaths() throws Exception {
        ShareSDK.setActivity(null);
        kuaishou.authorize();
        assertEquals(Arrays.asList("error", Platform.ACTION_AUTHORIZING, "Please set activity by ShareSDK.setActivity()"), next());

        ShareSDK.setActivity(activity);
        devinfo("AppSecret", "secret");
        HashMap<String, Object> network = new HashMap<>();
        network.put("AppId", "app");
        ShareSDK.setNetworkDevInfo(Kuaishou.NAME, network);
        kuaishou.authorize();
        assertEquals(Arrays.asList("complete", Platform.ACTION_AUTHORIZING, null), next());

        c.b.a.a login = KuaishouAuthorizer.getInstance().loginCallback;
        login.onSuccess(new c.b.a.c.b_2("same-code"));
        assertEquals("complete", next().get(0));
        login.onSuccess(new c.b.a.c.b_2("same-code"));
        assertEquals(Arrays.asList("error", Platform.ACTION_AUTHORIZING, "100200101 invalid_grant code already used"), next());

        login.onCancel();
        assertEquals(Arrays.asList("cancel", Platform.ACTION_AUTHORIZING), next());
    }
}
