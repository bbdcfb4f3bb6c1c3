/*
 * Stand-in for the merchant server the app talks to, which cannot be had here.
 * It serves the paths the app posts to, whatever host the app's URL names, from the data
 * file stubs/server/data.json, which it reads at start; what the app changes is kept in memory
 * while it runs. Every reply is the app's envelope {status, info, data}, computed from that data
 * and the request. mobile_welcome/dologin starts a session (cookie "sid"); every other path
 * answers for the merchant of that session and refuses a request without one.
 * Run: see README.md. Tests start it in-process on the port the app's server_url setting names.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInServer {

    public static final int DEFAULT_PORT = 18080;
    public static final Path DEFAULT_DATA = Paths.get("stubs/server/data.json");

    /** One path's answer: the reply object, or null for "no such path". */
    public interface Route {
        JsonObject answer(Call call) throws Exception;
    }

    /** A request as a route sees it. */
    public static class Call {
        public final String path;
        public final Map<String, String> form;
        /** The merchant of this session, or null before login. */
        public JsonObject merchant;
        String setCookie;

        Call(String path, Map<String, String> form) {
            this.path = path;
            this.form = form;
        }

        public String get(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int otherwise) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    /** session id -> merchant account; requests are served one at a time */
    private final Map<String, String> sessions = new HashMap<>();
    private final HttpServer http;

    public StandInServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        AccountRoutes.register(this);
        VoucherRoutes.register(this);
        MessageRoutes.register(this);
        OrderRoutes.register(this);
        SettlementRoutes.register(this);
        MineRoutes.register(this);
        BillingRoutes.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path file = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA;
        new StandInServer(port, file).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port + " with " + file);
    }

    /** Paths that fail as an unreachable server does, with HTTP 503 and no body; tests fill it. */
    public final Set<String> failing = new HashSet<>();

    public JsonObject data() {
        return data;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route of a path, for a caller that replaces it for a while and puts it back. */
    public Route route(String path) {
        return routes.get(path);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts a session for the merchant; the reply sets its cookie. */
    void login(Call call, JsonObject merchant) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, merchant.get("account").getAsString());
        call.merchant = merchant;
        call.setCookie = "sid=" + sid + "; Path=/";
    }

    /** Ends every session of the call's merchant. */
    void endSessions(JsonObject merchant) {
        sessions.values().removeIf(a -> a.equals(merchant.get("account").getAsString()));
    }

    public JsonObject merchant(String account) {
        for (JsonElement m : data.getAsJsonArray("merchants")) {
            if (m.getAsJsonObject().get("account").getAsString().equals(account)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject reply(int status, String info, Object data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("info", info);
        if (data != null) {
            r.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        }
        return r;
    }

    public static JsonObject ok(Object data) {
        return reply(200, "success", data);
    }

    /** URL-encodes an info text for the callers that URL-decode it. */
    public static String encoded(String info) {
        try {
            return URLEncoder.encode(info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        Call call;
        synchronized (this) {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (failing.contains(path)) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            }
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            call = new Call(path, form);
            call.merchant = sessionMerchant(ex.getRequestHeaders().getFirst("Cookie"));
            Route route = routes.get(path);
            try {
                if (route == null) {
                    answer = reply(404, "no such path: " + path, null);
                } else if (call.merchant == null && !path.equals("mobile_welcome/dologin")) {
                    answer = reply(401, "not logged in", null);
                } else {
                    answer = route.answer(call);
                }
            } catch (Exception e) {
                e.printStackTrace();
                answer = reply(500, String.valueOf(e), null);
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (call.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", call.setCookie);
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject sessionMerchant(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String part : cookieHeader.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("sid")) {
                String account = sessions.get(kv[1]);
                if (account != null) {
                    return merchant(account);
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
