// Stand-in for the app's backend server, which cannot be had: a small HTTP server (the JDK's
// com.sun.net.httpserver) bound to 127.0.0.1. Every answer is computed from the request and from
// one plain data file, stubs/backend/data.json (user, suppliers, menus, products, promotions,
// notices, live rooms, versions). Each area of the app registers its paths in its own *Api class.
// Web pages (/h5fw/..., /vue/...) are not rebuilt: they answer a plain page.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** One path's answer: a JSON tree (JsonElement, Map, List, bean) or raw bytes / text. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** Raw answer with its own status and content type. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A signed-in user: issued by the login paths, checked by every path that needs a token. */
    public static class Session {
        public String mobile;
        public String token;
        public long expireTime;
        public String refreshToken;
        public long refreshExpireTime;
        public String supplierId;
    }

    /** One request as received. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];
        final BackendServer server;

        Call(BackendServer server, String method, String path) {
            this.server = server;
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public String header(String name) {
            String v = headers.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v;
        }

        /** The session of the Bearer token sent, or null when none was issued or it expired. */
        public Session session() {
            String auth = header("Authorization");
            String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : param("token");
            Session s = server.sessions.get(token);
            return s != null && s.expireTime > System.currentTimeMillis() ? s : null;
        }
    }

    /** Raised by a route that needs a session: answered with HTTP 401. */
    public static class Unauthorized extends RuntimeException {
    }

    public static final long TOKEN_LIFETIME = 2 * 60 * 60 * 1000L;
    public static final long REFRESH_LIFETIME = 7 * 24 * 60 * 60 * 1000L;

    public final JsonObject data;
    public final Gson gson = new Gson();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Codes sent "by SMS", by mobile number: where a test or a try reads them. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** What a test's own call granted (e.g. "lease"); nothing is granted by default. */
    public final Map<String, Boolean> grants = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Random random = new Random();

    public BackendServer() throws IOException {
        this(new File("stubs/backend/data.json"));
    }

    public BackendServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        LoginApi.register(this);
        HomeApi.register(this);
        H5Api.register(this);
        MineApi.register(this);
        MediaApi.register(this);
        PrintApi.register(this);
        LiveApi.register(this);
        PayApi.register(this);
        PushApi.register(this);
    }

    /** Starts a server and returns it; its base URL is {@link #url()}. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A path ending in "/*" answers every path under it that has no route of its own. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The last request received on a path, or null. */
    public Call lastCall(String path) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).path.equals(path)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    // ---- answers -------------------------------------------------------------------------

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The app's envelope: code "1", message, sysTime and data. */
    public JsonObject ok(Object data) {
        JsonObject o = envelope("1", "成功");
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        }
        return o;
    }

    public JsonObject fail(String code, String message) {
        return envelope(code, message);
    }

    private JsonObject envelope(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("sysTime", now());
        return o;
    }

    /** The session of the call; a call without a valid token is answered 401. */
    public Session requireSession(Call call) {
        Session s = call.session();
        if (s == null) {
            throw new Unauthorized();
        }
        return s;
    }

    /** Issues a fresh token family for a mobile number. */
    public Session issueSession(String mobile) {
        Session s = new Session();
        s.mobile = mobile;
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.refreshToken = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        s.expireTime = now + TOKEN_LIFETIME;
        s.refreshExpireTime = now + REFRESH_LIFETIME;
        sessions.put(s.token, s);
        return s;
    }

    /** Issues a six-digit code for a mobile number, as the SMS would bring it. */
    public String issueSmsCode(String mobile) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** The page-size slice [page-1)*rows, page*rows) of a list, page counted from 1. */
    public static <T> List<T> page(List<T> all, int page, int rows) {
        int from = Math.max(0, (page - 1) * rows);
        int to = Math.min(all.size(), from + rows);
        return from >= to ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Call call = new Call(this, ex.getRequestMethod(), ex.getRequestURI().getPath());
        try {
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                call.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
            parseQuery(ex.getRequestURI().getRawQuery(), call.params);
            call.body = Https.readAll(ex.getRequestBody());
            String type = call.header("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(call.body, StandardCharsets.UTF_8), call.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(call, type);
            }
            calls.add(call);
            Route route = routes.get(call.path);
            for (int i = call.path.lastIndexOf('/'); route == null && i > 0; i = call.path.lastIndexOf('/', i - 1)) {
                route = routes.get(call.path.substring(0, i) + "/*");
            }
            Object answer;
            if (route != null) {
                answer = route.handle(call);
            } else if (call.path.startsWith("/h5fw/") || call.path.startsWith("/vue/")) {
                answer = new Raw(200, "text/html; charset=utf-8",
                        ("<html><head><title>" + call.path + "</title></head><body></body></html>")
                                .getBytes(StandardCharsets.UTF_8));
            } else {
                answer = new Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
            send(ex, answer);
        } catch (Unauthorized e) {
            send(ex, new Raw(401, "application/json; charset=utf-8",
                    fail("401", "登录已失效，请重新登录").toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            send(ex, new Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, Object answer) throws IOException {
        Raw raw;
        if (answer instanceof Raw) {
            raw = (Raw) answer;
        } else if (answer instanceof byte[]) {
            raw = new Raw(200, "application/octet-stream", (byte[]) answer);
        } else if (answer instanceof String) {
            raw = new Raw(200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
        } else {
            String json = answer instanceof JsonElement ? answer.toString() : gson.toJson(answer);
            raw = new Raw(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        if (raw.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.body);
            }
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body: text parts become params, file parts (with a filename) files. */
    private static void parseMultipart(Call call, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        byte[] body = call.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int headStart = pos + delim.length() + 2;
            int next = text.indexOf(delim, headStart);
            if (next < 0 || headStart >= text.length()) {
                break;
            }
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] part = new byte[next - 2 - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, part, 0, part.length);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                call.files.put(name, part);
                call.params.put(name, filename);
            } else if (name != null) {
                call.params.put(name, new String(part, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        String marker = key + "=\"";
        int i = head.indexOf("; " + marker);
        if (i < 0) {
            return null;
        }
        i += 2 + marker.length();
        return head.substring(i, head.indexOf('"', i));
    }
}
