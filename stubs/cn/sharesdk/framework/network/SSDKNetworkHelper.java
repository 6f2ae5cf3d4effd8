// Stand-in for the framework's HTTP helper: a plain GET with HttpURLConnection. The system
// property network.base.url, when set, replaces the URL's scheme and host (e.g. a server on
// this machine).
package cn.sharesdk.framework.network;

import com.mob.tools.network.KVPair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SSDKNetworkHelper {
    private static final SSDKNetworkHelper instance = new SSDKNetworkHelper();

    public static SSDKNetworkHelper getInstance() {
        return instance;
    }

    public String httpGet(String url, ArrayList<KVPair<String>> params, String apiPath, int platformId) throws Throwable {
        String base = System.getProperty("network.base.url");
        if (base != null) {
            URL original = new URL(url);
            url = base + original.getFile();
        }
        StringBuilder query = new StringBuilder();
        for (KVPair<String> pair : params) {
            query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(pair.name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(pair.value), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
