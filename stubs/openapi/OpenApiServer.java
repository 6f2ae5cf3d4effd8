// Stand-in for the open platform's server (a sign-in service that can't be had here): JDK
// HttpServer on 127.0.0.1 and a free port. /oauth2/access_token trades each non-empty code once
// for a token; /openapi/user_info answers the profile for a token it issued.
package openapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OpenApiServer {
    private final HttpServer server;
    private final Map<String, ?> profile;
    private final Set<String> usedCodes = new HashSet<>();
    private final Set<String> tokens = new HashSet<>();

    /** Starts the server; profile is the user_info answered for every token it issued. */
    public OpenApiServer(Map<String, ?> profile) throws IOException {
        this.profile = profile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth2/access_token", exchange -> answer(exchange, token(query(exchange))));
        server.createContext("/openapi/user_info", exchange -> answer(exchange, userInfo(query(exchange))));
        server.start();
    }

    /** The scheme, host and port to put in the system property network.base.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized Map<String, Object> token(Map<String, String> query) {
        // This stub checks only that the values are present: any non-empty app_id and app_secret
        // pass, and grant_type is not read. An OAuth 2.0 token endpoint instead authenticates the
        // client, requires grant_type=authorization_code, and accepts a code only from the client
        // it was issued to.
        for (String key : new String[]{"app_id", "app_secret", "code"}) {
            if (query.get(key) == null || query.get(key).isEmpty()) {
                return error(100200100, "invalid_request", "missing " + key);
            }
        }
        if (!usedCodes.add(query.get("code"))) {
            return error(100200101, "invalid_grant", "code already used");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return Map.of("result", 1, "access_token", token, "open_id", "open-" + query.get("app_id"),
                "expires_in", 172800, "token_type", "bearer", "refresh_token", UUID.randomUUID().toString());
    }

    private synchronized Map<String, Object> userInfo(Map<String, String> query) {
        // A token issued here stays accepted until the server stops, even though its answer gives
        // expires_in as 172800. A server that honoured expires_in would refuse the token once that
        // many seconds had passed.
        if (!tokens.contains(query.get("access_token"))) {
            return error(100200102, "invalid_token", "unknown access_token");
        }
        return Map.of("result", 1, "user_info", new JSONObject(profile));
    }

    private static Map<String, Object> error(int result, String error, String message) {
        return Map.of("result", result, "error", error, "error_msg", message);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, Map<String, Object> body) throws IOException {
        byte[] bytes = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
