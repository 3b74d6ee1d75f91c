// Stands in for the app's server: the JSON API at /web/api/index.php/, its files and the places
// autocomplete, served over loopback from the in-memory state of Api.
package com.brimedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Pattern XLSX = Pattern.compile("/web/Demo/xls/([^/]+)\\.xlsx");
    private static final Pattern PDF = Pattern.compile("/web/tickets/([^/]+)\\.pdf");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        api = new Api(baseUrl());
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The push token (device_type:fcm_id) saveFcmId last stored for a user, null if none: no action reads it back. */
    public String pushToken(String userId) {
        return api.pushToken(userId);
    }

    /** From now on this action is answered 401 Unauthorized, as a server does that refuses it. */
    public void refuse(String action) {
        refused.add(action);
    }

    /** How many times this action has been posted so far. */
    public int calls(String action) {
        return calls.getOrDefault(action, 0);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            // the raw target: URI parsing would take "//web//..." for an authority
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            String path = URLDecoder.decode(target[0].replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
            Matcher m;
            if (path.equals("/web/api/index.php") || path.equals("/web/api/index.php/")) {
                Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
                String action = params.getOrDefault("ActionToCall", "");
                calls.merge(action, 1, Integer::sum);
                if (refused.contains(action)) {
                    send(ex, 401, "text/plain; charset=utf-8", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                } else {
                    json(ex, api.call(params));
                }
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                // Only input is read, so a request with no key, or with other query parameters,
                // still gets predictions in this stub, unlike the Google Places Autocomplete
                // service, which answers REQUEST_DENIED when no valid key is given.
                String input = form(target.length > 1 ? target[1] : "").getOrDefault("input", "");
                JSONArray predictions = api.places(input);
                json(ex, new JSONObject().put("predictions", predictions)
                        .put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS"));
            } else if ((m = XLSX.matcher(path)).matches()) {
                JSONArray rows = api.participants(m.group(1));
                send(ex, rows == null ? 404 : 200, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        rows == null ? null : Docs.xlsx(Api.PARTICIPANT_KEYS, rows));
            } else if ((m = PDF.matcher(path)).matches()) {
                JSONObject booking = api.ticket(m.group(1));
                send(ex, booking == null ? 404 : 200, "application/pdf", booking == null ? null : Docs.pdf(booking));
            } else {
                byte[] file = api.file(path);
                send(ex, file == null ? 404 : 200, type(file), file);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String type(byte[] f) {
        if (f == null || f.length < 2) return "application/octet-stream";
        if ((f[0] & 0xff) == 0x89 && f[1] == 'P') return "image/png";
        if ((f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void json(HttpExchange ex, JSONObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (body == null) {
            type = "text/plain; charset=utf-8";
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}
