/*
 * Checks the plug-in's action paths under Robolectric, with each test on a fresh setUp. That setUp
 * provides a local open API server reached through network.base.url, the installed client package,
 * the authorization activity and default devinfo. It also adds a listener that puts every callback
 * on a queue as kind, action and payload. Tests call the plug-in and then read callbacks in order
 * with next(). ShareSDK holds the activity and devinfo statically, so setUp sets them again, and
 * tearDown stops the server and clears the property.
 */
package cn.sharesdk.kuaishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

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

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KuaishouTest {
    /**
     * Entries are compared whole with List.equals, so an expected entry must match kind, action
     * and payload exactly; a cancel carries no payload.
     */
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
        // The map is empty, so getNetworkDevinfo finds nothing there and falls back to the local
        // key; it also replaces any network map an earlier test set.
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

    /**
     * Takes alternating keys and values, so an odd count throws on i + 1. The new map replaces the
     * platform's devinfo whole, so devinfo("AppId", "app") leaves no AppSecret.
     */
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
        // Each call should end in a cancel for its own action, in call order; 42 is just the
        // action handed to doCustomerProtocol, echoed back.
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

        // AppSecret is still missing here, so expecting the client error shows that a missing
        // client is reported ahead of missing credentials.
        shadowOf(application.getPackageManager()).removePackage("com.smile.gifmaker");
        kuaishou.authorize();
        assertEquals(Arrays.asList("error", Platform.ACTION_AUTHORIZING, "The client does not exist"), next());
    }

    @Test
    public void authorizeStoresTheIssuedToken() throws Exception {
        // The completion carries no result map. The PlatformDb must then be valid, which needs a
        // non-empty, unexpired token, and it must hold open_id and a refresh token.
        kuaishou.authorize();
        assertEquals(Arrays.asList("complete", Platform.ACTION_AUTHORIZING, null), next());
        PlatformDb db = kuaishou.getDb();
        assertTrue(db.isValid());
        assertEquals("open-app", db.get("open_id"));
        assertNotNull(db.get("refreshToken"));
    }

    @Test
    public void showUserAuthorizesFirstThenFetchesTheProfile() throws Exception {
        // The plug-in is not authorized first, yet only one event comes. When authorization
        // finishes with a pending action recorded by innerAuthorize, afterRegister runs that
        // action instead of reporting onComplete. The profile arrives under user_info and is also
        // copied into the PlatformDb.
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
        // AppSecret is set only locally and AppId only in the network devinfo. Completing shows
        // that both are used, since getNetworkDevinfo prefers the network value and falls back to
        // the local one.
        devinfo("AppSecret", "secret");
        HashMap<String, Object> network = new HashMap<>();
        network.put("AppId", "app");
        ShareSDK.setNetworkDevInfo(Kuaishou.NAME, network);
        kuaishou.authorize();
        assertEquals(Arrays.asList("complete", Platform.ACTION_AUTHORIZING, null), next());

        // Replays the client's login answer by hand through the authorizer singleton's callback.
        // The first use of one code completes, and reusing it must fail with invalid_grant. A
        // client cancel then becomes onCancel for ACTION_AUTHORIZING.
        c.b.a.a login = KuaishouAuthorizer.getInstance().loginCallback;
        login.onSuccess(new c.b.a.c.b_2("same-code"));
        assertEquals("complete", next().get(0));
        login.onSuccess(new c.b.a.c.b_2("same-code"));
        assertEquals(Arrays.asList("error", Platform.ACTION_AUTHORIZING, "100200101 invalid_grant code already used"), next());

        login.onCancel();
        assertEquals(Arrays.asList("cancel", Platform.ACTION_AUTHORIZING), next());
    }

    private Platform.ShareParams params(int shareType) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(shareType);
        params.setActivity(activity);
        return params;
    }

    private String file(String name) throws Exception {
        File file = new File(application.getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file.getPath();
    }

    /** Shares, checks the completion (with the ShareParams where a map is given) and returns the started Intent. */
    private Intent shareCompletes(Platform.ShareParams params) throws Exception {
        kuaishou.share(params);
        List<Object> event = next();
        assertEquals(Arrays.asList("complete", Platform.ACTION_SHARE), event.subList(0, 2));
        // A null result is allowed because the bypass video path reports onComplete with null;
        // otherwise the map's ShareParams must be the same object, compared with ==.
        assertTrue(event.get(2) == null || ((Map<?, ?>) event.get(2)).get("ShareParams") == params);
        // Pops the oldest started intent not yet read, so each share has to start exactly one
        // activity, or later checks see the wrong intent.
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void shareThroughTheOpenApi() throws Exception {
        Platform.ShareParams image = params(Platform.SHARE_IMAGE);
        image.setImagePath(file("a.png"));
        // d_2.b puts the publish request's file list into the paths extra, so the image comes back
        // as a one-item list.
        assertEquals(Arrays.asList(image.getImagePath()), shareCompletes(image).getStringArrayListExtra("paths"));

        Platform.ShareParams video = params(Platform.SHARE_VIDEO);
        video.setFilePath(file("a.mp4"));
        assertEquals(Arrays.asList(video.getFilePath()), shareCompletes(video).getStringArrayListExtra("paths"));

        Platform.ShareParams webpage = params(Platform.SHARE_WEBPAGE);
        webpage.setTitle("title");
        webpage.setText("text");
        webpage.setUrl("https://example.org/page");
        // The bitmap ends up as the message's thumb bytes, which d_2.b puts in the thumb extra;
        // only a non-empty array is required.
        webpage.setImageData(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        Intent sent = shareCompletes(webpage);
        assertEquals("https://example.org/page", sent.getStringExtra("url"));
        assertTrue(sent.getByteArrayExtra("thumb").length > 0);
    }

    @Test
    public void shareByBypass() throws Exception {
        // BypassApproval sends shares through g instead of the open API: an ACTION_SEND to one
        // activity of the client package, with the file Uri as EXTRA_STREAM.
        devinfo("AppId", "app", "AppSecret", "secret", "BypassApproval", "true");
        String path = file("b.mp4");
        Platform.ShareParams image = params(Platform.SHARE_IMAGE);
        image.setImagePath(file("b.png"));
        Platform.ShareParams videoByUri = params(Platform.SHARE_VIDEO);
        videoByUri.setVideoUri(Uri.fromFile(new File(path)));
        Platform.ShareParams videoByPath = params(Platform.SHARE_VIDEO);
        videoByPath.setFilePath(path);
        for (Platform.ShareParams params : Arrays.asList(image, videoByUri, videoByPath)) {
            Intent sent = shareCompletes(params);
            assertEquals("com.yxcorp.gifshow.activity.UriRouterActivity", sent.getComponent().getClassName());
            assertEquals("com.smile.gifmaker", sent.getComponent().getPackageName());
            // Both video cases name b.mp4, one by Uri and one by path, so both should arrive as
            // the same file Uri.
            String expected = params == image ? image.getImagePath() : path;
            assertEquals(Uri.fromFile(new File(expected)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void shareErrorPaths() throws Exception {
        Platform.ShareParams webpage = params(Platform.SHARE_WEBPAGE);
        webpage.setTitle("title");
        webpage.setText("text");
        kuaishou.share(webpage);
        assertEquals(Arrays.asList("error", Platform.ACTION_SHARE, "Please set url params"), next());

        Platform.ShareParams image = params(Platform.SHARE_IMAGE);
        image.setImagePath("/no/such/file.png");
        // d_2.b answers code 1001 when a path is not a file, before starting the client; only the
        // code within the message is checked.
        kuaishou.share(image);
        assertTrue(String.valueOf(next().get(2)).contains("errorCode: 1001"));

        kuaishou.share(params(99));
        assertEquals(Arrays.asList("error", Platform.ACTION_SHARE, "Please set right shareType"), next());

        devinfo("AppId", "app", "AppSecret", "secret", "BypassApproval", "true");
        // Under bypass, a video share with neither a video Uri nor a file path must fail with the
        // video-params error.
        kuaishou.share(params(Platform.SHARE_VIDEO));
        assertEquals(Arrays.asList("error", Platform.ACTION_SHARE, "Please set video params"), next());
    }
}
