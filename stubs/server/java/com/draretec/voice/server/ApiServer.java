// Local stand-in for the app's API server: a MockWebServer on 127.0.0.1 answering the app's endpoints.
package com.draretec.voice.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The app's API server, run locally. Every API answer is HTTP 200 with {@code {"code":0,"message":"","data":...}};
 * errors carry a non-zero code. Endpoints are registered by path in {@link #routes}; a handler returns the
 * {@code data} payload, throws {@link ApiException} for an error answer, or returns a {@link MockResponse}
 * to answer raw (e.g. {@code new MockResponse().withWebSocketUpgrade(listener)}).
 *
 * <p>Run: {@code java -cp ... com.draretec.voice.server.ApiServer [port]} (default 8866).
 * In tests: {@code ApiServer s = new ApiServer(); s.start(0); ... s.baseUrl() ... s.shutdown();}
 */
public class ApiServer {

    public static final int DEFAULT_PORT = 8866;

    // API codes
    public static final int OK = 0;
    public static final int BAD_PARAM = 1001;
    public static final int NOT_LOGGED_IN = 2007;
    public static final int TOKEN_EXPIRED = 2008;
    public static final int USER_NOT_FOUND = 2010;

    /** Handles one endpoint. */
    public interface Handler {
        Object handle(Call call) throws ApiException;
    }

    /** An error answer: HTTP 200, {@code {"code":code,"message":message,"data":null}}. */
    public static class ApiException extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One parsed request: query + body parameters merged (body wins), plus the common parameters. */
    public static class Call {
        public final RecordedRequest request;
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** Multipart file parts by field name (raw bytes). */
        public final Map<String, byte[]> files;
        /** Base URL the client used to reach us, e.g. "http://127.0.0.1:8866" (no trailing slash). */
        public final String baseUrl;

        Call(RecordedRequest request, String method, String path, Map<String, String> params,
             Map<String, byte[]> files, String baseUrl) {
            this.request = request;
            this.method = method;
            this.path = path;
            this.params = params;
            this.files = files;
            this.baseUrl = baseUrl;
        }

        public String param(String name) {
            return params.getOrDefault(name, "");
        }

        public String token() { return param("accesstoken"); }
        public String pcode() { return param("pcode"); }
        public String version() { return param("version"); }
        public String did() { return param("did"); }
        public String userAgent() {
            String ua = request.getHeader("User-Agent");
            return ua == null ? "" : ua;
        }

        /** A required parameter. */
        public String require(String name) throws ApiException {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new ApiException(BAD_PARAM, "参数错误 / missing parameter: " + name);
            return v;
        }

        /** A required integer parameter. */
        public int requireInt(String name) throws ApiException {
            String v = require(name);
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(BAD_PARAM, "参数错误 / not an integer: " + name + "=" + v);
            }
        }

        /** Makes a server-relative URL ("/static/x.png") absolute for the client; others unchanged. */
        public String absolute(String url) {
            return url != null && url.startsWith("/") ? baseUrl + url : url;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Kept strongly so the level set on it sticks: silences MockWebServer's per-request INFO logging. */
    private static final Logger MWS_LOGGER = Logger.getLogger(MockWebServer.class.getName());
    private static final Pattern STATIC_PNG = Pattern.compile("/static/([A-Za-z0-9_-]+)\\.png");

    private final ServerState state;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();
    private MockWebServer server;

    public ApiServer() {
        this(ServerState.fromSeed());
    }

    public ApiServer(ServerState state) {
        this.state = state;
        routes.put("/app/bootconfig", this::bootConfig);
        routes.put("/app/startup", this::startup);
        routes.put("/ucenter/user/info", this::userInfo);
        routes.put("/ucenter/user/property", this::propertyGet);
        routes.put("/ucenter/user/property/set", this::propertySet);
    }

    public ServerState state() {
        return state;
    }

    /** Registers (or replaces) an endpoint. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    // ---- lifecycle ----

    /** Starts on 127.0.0.1; port 0 picks a free port (see {@link #port()}). */
    public synchronized void start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        MWS_LOGGER.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return ApiServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public synchronized void shutdown() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    public int port() {
        return server.getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer s = new ApiServer();
        s.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                s.shutdown();
            } catch (IOException ignored) {
            }
        }));
        System.out.println("API server listening on " + s.baseUrl());
        new CountDownLatch(1).await(); // until killed
    }

    // ---- dispatch ----

    MockResponse dispatch(RecordedRequest request) {
        String method = request.getMethod();
        HttpUrl url = request.getRequestUrl();
        String path = url != null ? url.encodedPath() : request.getPath();
        MockResponse response;
        String logCode;
        try {
            Matcher m = STATIC_PNG.matcher(path);
            Handler handler = routes.get(path);
            if (m.matches()) {
                response = new MockResponse().setHeader("Content-Type", "image/png")
                        .setBody(new Buffer().write(png(m.group(1))));
                logCode = "-";
            } else if (handler == null) {
                response = json(404, envelope(404, "not found", null));
                logCode = "404";
            } else {
                Call call = parse(request, method, path, url);
                Object data;
                int code = OK;
                String message = "";
                try {
                    data = handler.handle(call);
                } catch (ApiException e) {
                    data = null;
                    code = e.code;
                    message = e.getMessage();
                }
                if (data instanceof MockResponse) {
                    response = (MockResponse) data;
                    logCode = "raw";
                } else {
                    response = json(200, envelope(code, message, data));
                    logCode = String.valueOf(code);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = json(500, envelope(500, "服务器错误 / server error: " + e, null));
            logCode = "500";
        }
        System.out.println(method + " " + path + " -> " + statusOf(response) + " code=" + logCode);
        return response;
    }

    private static String statusOf(MockResponse r) {
        String[] parts = r.getStatus().split(" ");
        return parts.length > 1 ? parts[1] : r.getStatus();
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static MockResponse json(int httpStatus, Object body) {
        return new MockResponse().setResponseCode(httpStatus)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    private Call parse(RecordedRequest request, String method, String path, HttpUrl url) {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        if (url != null) {
            for (String name : url.queryParameterNames()) {
                String v = url.queryParameter(name);
                params.put(name, v == null ? "" : v);
            }
        }
        byte[] body = request.getBody().readByteArray();
        String contentType = request.getHeader("Content-Type");
        if (body.length > 0 && contentType != null) {
            String ct = contentType.toLowerCase();
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (ct.startsWith("multipart/")) {
                parseMultipart(body, contentType, params, files);
            }
        }
        String host = request.getHeader("Host");
        String base = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + port());
        return new Call(request, method, path, params, files, base);
    }

    private static void parseForm(String body, Map<String, String> into) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DISPOSITION_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Text parts go to params, parts with a filename to files. Bytes kept exact via ISO-8859-1. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                       Map<String, byte[]> files) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(bm.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue; // preamble or closing "--"
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher nm = DISPOSITION_NAME.matcher(headers);
            if (!nm.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.toLowerCase().contains("filename=")) {
                files.put(nm.group(1), bytes);
            } else {
                params.put(nm.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- login ----

    /** The signed-in user's id; 2007 when the token is empty/unknown, 2008 when it expired. */
    int requireLogin(Call call) throws ApiException {
        String token = call.token();
        if (token.isEmpty()) throw new ApiException(NOT_LOGGED_IN, "未登录 / not logged in");
        ServerState.Token t = state.token(token);
        if (t == null) throw new ApiException(NOT_LOGGED_IN, "未登录 / not logged in");
        if (t.isExpired(System.currentTimeMillis())) {
            throw new ApiException(TOKEN_EXPIRED, "登录已过期，请重新登录 / login expired, please sign in again");
        }
        return t.userid;
    }

    // ---- endpoints ----

    /** GET /app/bootconfig -> {"list":[{"config_name":..,"config_value":..}]} */
    Object bootConfig(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", state.bootConfig());
        return data;
    }

    /** GET /app/startup?platform=01 -> {"image":..,"url":..,"duration":..} */
    Object startup(Call call) {
        ServerState.Startup s = state.startup();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("image", call.absolute(s.image));
        data.put("url", call.absolute(s.url));
        data.put("duration", s.duration);
        return data;
    }

    /** GET /ucenter/user/info[?userid=N] -> user object (own profile without userid). */
    Object userInfo(Call call) throws ApiException {
        int self = requireLogin(call);
        int userId = call.param("userid").isEmpty() ? self : call.requireInt("userid");
        JsonObject user = state.userJson(userId);
        if (user == null) throw new ApiException(USER_NOT_FOUND, "用户不存在 / user does not exist");
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/static/")) {
                e.setValue(new JsonPrimitive(call.absolute(v.getAsString())));
            }
        }
        return user;
    }

    /** GET /ucenter/user/property?key=K -> {"key":K,"value":N} */
    Object propertyGet(Call call) throws ApiException {
        int userId = requireLogin(call);
        String key = call.require("key");
        return property(key, state.property(userId, key));
    }

    /** GET /ucenter/user/property/set?key=K&value=N -> {"key":K,"value":N} */
    Object propertySet(Call call) throws ApiException {
        int userId = requireLogin(call);
        String key = call.require("key");
        int value = call.requireInt("value");
        state.setProperty(userId, key, value);
        return property(key, state.property(userId, key));
    }

    private static Map<String, Object> property(String key, int value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("key", key);
        data.put("value", value);
        return data;
    }

    // ---- static images ----

    /** A one-colour PNG for /static/NAME.png (splash 360x640, anything else 160x160). */
    byte[] png(String name) {
        return pngCache.computeIfAbsent(name, n -> n.equals("splash")
                ? solidPng(360, 640, 0x6A3DE8)
                : solidPng(160, 160, 0x404040 | (n.hashCode() & 0xBFBFBF)));
    }

    static byte[] solidPng(int width, int height, int rgb) {
        try {
            byte[] row = new byte[1 + width * 3]; // filter byte 0, then RGB
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) z.write(row);
            }
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit, truecolour, deflate, no filter, no interlace
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", pixels.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
