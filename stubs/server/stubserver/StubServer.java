/*
 * Runs an HTTP server on a free loopback port and sends each request, by exact path, to an
 * Endpoint registered through route(), or returns bytes kept in memory under /static/ as PNG. A
 * body is gunzipped when Content-Encoding is gzip and parsed as JSON, except a multipart upload,
 * whose parameters come from the query string and whose raw body goes to Multipart. Every endpoint
 * runs while holding the Store's monitor, so handlers work on shared state one at a time. A Fail
 * becomes a 200 answer with success false and its code, while any other exception becomes an empty
 * 500. start() must come before baseUrl() or file(), which read the bound port.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own backend (the api.*.example hosts), which cannot be had. It runs on the JDK's
 * HTTP server on 127.0.0.1, keeps its state in memory (see Store) and computes every answer from it. Routes
 * go by path only, since every path of the app is unique across its hosts. Application errors are HTTP 200
 * with success false and an errorCode, as the app expects.
 */
public class StubServer {

    /** Handles one call; returns the JSON answer. */
    public interface Endpoint {
        JSONObject handle(Call call) throws Exception;
    }

    /** Thrown by an endpoint to answer success false with an error code. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    public final Store store;
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private HttpServer http;

    public StubServer() {
        store = new Store(readResource("/seed.json"));
        AccountApi.register(this);
        JourneyApi.register(this);
        HomeApi.register(this);
        DeviceApi.register(this);
        MeApi.register(this);
        TripApi.register(this);
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** Serves the given bytes (an uploaded file) under /static/name; returns its URL. */
    public String file(String name, byte[] bytes) {
        files.put(name, bytes);
        return baseUrl() + "/static/" + name;
    }

    /** Serves a file of stubs/server/static under /static/name; returns its URL. */
    public String file(String name) {
        if (!files.containsKey(name)) files.put(name, readResource("/static/" + name));
        return baseUrl() + "/static/" + name;
    }

    public StubServer start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** Scheme, host and port that replace those of the app's URLs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] answer;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/static/") && files.containsKey(path.substring(8))) {
                answer = files.get(path.substring(8));
                type = "image/png";
            } else {
                Endpoint endpoint = routes.get(path);
                if (endpoint == null) {
                    reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                byte[] body = readAll(exchange.getRequestBody());
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
                }
                String text = new String(body, StandardCharsets.UTF_8);
                // A multipart upload (xUtils) carries its text parameters in the query string.
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                boolean multipart = contentType != null && contentType.startsWith("multipart/");
                Call call = new Call(this, path, multipart ? query(exchange.getRequestURI().getRawQuery())
                        : text.trim().isEmpty() ? new JSONObject() : new JSONObject(text));
                if (multipart) call.multipart = new Multipart(contentType, body);
                JSONObject json;
                synchronized (store) {
                    try {
                        json = endpoint.handle(call);
                    } catch (Fail fail) {
                        json = new JSONObject().put("success", false).put("errorCode", fail.code)
                                .put("errorDescription", fail.getMessage());
                    }
                }
                // A '+' goes out as its JSON unicode escape, read as '+' even by a client that URL-decodes
                // the answer without escaping '+' first.
                answer = json.toString().replace("+", "\\u002B").getBytes(StandardCharsets.UTF_8);
            }
            reply(exchange, 200, type, answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(exchange, 500, "text/plain", new byte[0]);
            } catch (Exception ignored) {
            }
        }
    }

    private static JSONObject query(String raw) throws Exception {
        JSONObject params = new JSONObject();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static byte[] readResource(String name) {
        try {
            return readAll(StubServer.class.getResourceAsStream(name));
        } catch (Exception e) {
            throw new IllegalStateException("missing resource " + name, e);
        }
    }

    /** A success answer with the envelope every endpoint of the app reads. */
    public static JSONObject ok() throws Exception {
        return new JSONObject().put("success", true).put("errorCode", 0).put("errorDescription", "");
    }

    /** HMAC-SHA1 of the UTF-8 data, keyed with the UTF-8 secret, as lowercase hex. */
    public static String hmacSha1Hex(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text both clients sign: every key but the signature in sorted order, strings with "/Date(ms)/"
     * rewritten, spaces stripped and URL-encoded, booleans as True/False, other values as their text.
     */
    public static String signedText(JSONObject body, String signatureKey) throws Exception {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals(signatureKey)) keys.add(key);
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            Object value = body.get(key);
            if (value instanceof String) {
                String s = (String) value;
                if (s.contains("/Date(")) {
                    s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                            .format(new Date(Long.parseLong(s.substring(6, s.length() - 2))));
                }
                text.append(URLEncoder.encode(s.replaceAll(" ", ""), "UTF-8"));
            } else if (value instanceof Boolean) {
                text.append((Boolean) value ? "True" : "False");
            } else {
                text.append(value);
            }
        }
        return text.toString();
    }

    /** One request: its path and JSON body, with the checks endpoints share. */
    public static class Call {
        public final StubServer server;
        public final String path;
        public final JSONObject body;
        /** The parts of a multipart body, else null. */
        public Multipart multipart;

        Call(StubServer server, String path, JSONObject body) {
            this.server = server;
            this.path = path;
            this.body = body;
        }

        public String string(String key) {
            return body.optString(key, "");
        }

        /** The user named by appId (a number or a numeric string), without a signature check. */
        public Store.User user() throws Fail {
            Store.User user = server.store.users.get(body.optInt("appId", -1));
            if (user == null) throw new Fail(101, "用户不存在");
            return user;
        }

        /**
         * The user named by appId whose current secret signs this body; a missing or stale signature
         * (the secret changed at a login elsewhere, or the user logged out) is error 102.
         */
        public Store.User signedUser() throws Exception {
            Store.User user = user();
            String signature = body.optString("signature", "");
            if (user.secret.isEmpty() || !signature.equalsIgnoreCase(hmacSha1Hex(signedText(body, "signature"), user.secret))) {
                throw new Fail(102, "该账号已在其他设备登录");
            }
            return user;
        }
    }

    /** An array of the given JSON objects. */
    public static JSONArray array(List<JSONObject> items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) array.put(item);
        return array;
    }
}
