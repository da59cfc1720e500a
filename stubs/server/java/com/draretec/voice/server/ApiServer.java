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
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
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

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
    public static final int CODE_NOT_SENT = 2004;
    public static final int CODE_EXPIRED = 2005;
    public static final int CODE_WRONG = 2006;
    public static final int PASSWORD_WRONG = 2029;
    public static final int PASSWORD_TOO_SHORT = 2032;
    public static final int PASSWORD_BAD_CHARS = 2033;
    public static final int THIRD_TOKEN_FAILED = 3001;
    public static final int SENSITIVE_USERNAME = 2022;
    public static final int IMAGE_MISSING = 4001;
    public static final int IMAGE_UNREADABLE = 4002;

    /** SMS codes are valid for 5 minutes; sign-in tokens for 30 days. */
    static final long CODE_TTL_MILLIS = 5 * 60 * 1000L;
    static final long LOGIN_TOKEN_TTL_MILLIS = 30L * 24 * 60 * 60 * 1000;
    /** The AES key the app's CryptoUtils encrypts mobile numbers with. */
    private static final byte[] MOBILE_KEY = "SyVoiceMobileKey".getBytes(StandardCharsets.UTF_8);
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Digits, letters and ASCII punctuation. */
    private static final Pattern PASSWORD_CHARS = Pattern.compile("^[\\x21-\\x7E]+$");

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
    final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();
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
        routes.put("/ucenter/login/sendcode", this::sendCode);
        routes.put("/ucenter/login/code", this::loginByCode);
        routes.put("/ucenter/login/pwd", this::loginByPwd);
        routes.put("/ucenter/login/checkcode", this::checkCode);
        routes.put("/ucenter/login/setpwd", this::setPwd);
        routes.put("/ucenter/login/third", this::thirdLogin);
        routes.put("/ucenter/login/letv", this::hostLogin);
        routes.put("/h5/agreement.html", this::agreementPage);
        routes.put("/ucenter/user/update", this::userUpdate);
        routes.put("/ucenter/user/filter", this::textFilter);
        routes.put("/app/imgcheck", this::imgCheck);
        MineRoutes.register(this);
        LevelTaskRoutes.register(this);
        PropRoutes.register(this);
        IdentityRoutes.register(this);
        FindRoutes.register(this);
        GiftRoutes.register(this);
        ImRoutes.register(this);
        ProfileRoutes.register(this);
        WebRoutes.register(this);
        RoomRoutes.register(this);
        IdentifyRoutes.register(this);
        WalletRoutes.register(this);
        RoomPanelRoutes.register(this);
        MomentRoutes.register(this);
        RoomHomeRoutes.register(this);
        VideoRoutes.register(this);
        LebzRoutes.register(this);
        LePayRoutes.register(this);
        MyRoomRoutes.register(this);
        SoundtoneRoutes.register(this);
        OrderRoutes.register(this);
        RoomListRoutes.register(this);
        BossSeatRoutes.register(this);
        DanmakuRoutes.register(this);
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
            } else if (ct.startsWith("application/json")) {
                com.google.gson.JsonObject o = GSON.fromJson(new String(body, StandardCharsets.UTF_8), com.google.gson.JsonObject.class);
                for (String k : o.keySet()) params.put(k, o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString());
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

    /** GET /app/startup?platform=01 -> {"type":0|1|2,"value":page URL or room id,"imageUrl":..} */
    Object startup(Call call) {
        ServerState.Startup s = state.startup();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", s.type);
        data.put("value", s.type == 1 ? call.absolute(s.value) : s.value);
        data.put("imageUrl", call.absolute(s.imageUrl));
        return data;
    }

    /** GET /ucenter/user/info[?userid=N] -> user object (own profile without userid). */
    Object userInfo(Call call) throws ApiException {
        int self = requireLogin(call);
        int userId = call.param("userid").isEmpty() ? self : call.requireInt("userid");
        JsonObject user = state.userJson(userId);
        if (user == null) throw new ApiException(USER_NOT_FOUND, "用户不存在 / user does not exist");
        return absolute(call, user);
    }

    /** The user's "/static/.." and "/find/.." paths made absolute, as /ucenter/user/info answers them. */
    static JsonObject absolute(Call call, JsonObject user) {
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("/(static|find)/.*")) {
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

    // ---- sign-in ----

    /** The mobile parameter, sent AES/CBC encrypted by the app (Base64 of IV + cipher text). */
    String mobile(Call call) throws ApiException {
        String mobile;
        try {
            byte[] all = Base64.getDecoder().decode(call.require("mobile"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MOBILE_KEY, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(all, 0, 16)));
            mobile = new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ApiException(BAD_PARAM, "参数错误 / mobile cannot be decrypted");
        }
        if (!MOBILE.matcher(mobile).matches()) throw new ApiException(BAD_PARAM, "手机号有误 / bad mobile number");
        return mobile;
    }

    /** Checks the code last sent to the number: 2004 none sent, 2005 expired, 2006 wrong. */
    void checkSmsCode(String mobile, String code) throws ApiException {
        ServerState.SmsCode sent = state.smsCode(mobile);
        if (sent == null) throw new ApiException(CODE_NOT_SENT, "此手机号未发送过验证码 / no code was sent to this number");
        if (sent.expires_at <= System.currentTimeMillis()) {
            throw new ApiException(CODE_EXPIRED, "验证码过期 / the code has expired");
        }
        if (!sent.code.equals(code)) throw new ApiException(CODE_WRONG, "验证码输入错误 / wrong code");
    }

    static void checkPassword(String pwd) throws ApiException {
        if (pwd.length() < 6) throw new ApiException(PASSWORD_TOO_SHORT, "密码不能小于6位 / password shorter than 6");
        if (!PASSWORD_CHARS.matcher(pwd).matches()) {
            throw new ApiException(PASSWORD_BAD_CHARS, "密码只支持数字、大小写字母、英文标点 / password has other characters");
        }
    }

    /** A new session for the account: {accesstoken, em_username, em_password, need_next_step}. */
    Map<String, Object> session(ServerState.Account account, boolean newAccount) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accesstoken", state.issueToken(account.userid, LOGIN_TOKEN_TTL_MILLIS));
        data.put("em_username", state.user(account.userid).em_username);
        data.put("em_password", account.em_password);
        data.put("need_next_step", newAccount);
        return data;
    }

    /** POST /ucenter/login/sendcode mobile -> null; the code goes to this server's log (the "SMS"). */
    Object sendCode(Call call) throws ApiException {
        String mobile = mobile(call);
        ServerState.SmsCode c = state.newSmsCode(mobile, CODE_TTL_MILLIS);
        System.out.println("[SMS] verification code for " + mobile + ": " + c.code + " (valid 5 minutes)");
        return null;
    }

    /** POST /ucenter/login/code mobile, code, vendor -> session; the first sign-in creates the account. */
    Object loginByCode(Call call) throws ApiException {
        String mobile = mobile(call);
        checkSmsCode(mobile, call.require("code"));
        state.removeSmsCode(mobile);
        ServerState.Account account = state.account(mobile);
        boolean newAccount = account == null;
        if (newAccount) account = state.createAccount(mobile);
        return session(account, newAccount);
    }

    /** POST /ucenter/login/pwd mobile, pwd, vendor -> session; 2029 unknown number or wrong password. */
    Object loginByPwd(Call call) throws ApiException {
        String mobile = mobile(call);
        String pwd = call.param("pwd");
        checkPassword(pwd);
        ServerState.Account account = state.account(mobile);
        if (account == null || account.password.isEmpty() || !account.password.equals(pwd)) {
            throw new ApiException(PASSWORD_WRONG, "密码错误 / wrong mobile number or password");
        }
        return session(account, false);
    }

    /** POST /ucenter/login/checkcode mobile, code -> reset token (a string), for setpwd. */
    Object checkCode(Call call) throws ApiException {
        String mobile = mobile(call);
        checkSmsCode(mobile, call.require("code"));
        if (state.account(mobile) == null) throw new ApiException(USER_NOT_FOUND, "用户不存在 / user does not exist");
        state.removeSmsCode(mobile);
        return state.newResetToken(mobile);
    }

    /** POST /ucenter/login/setpwd pwd, mobile, vendor, code, reset_token -> session with the new password. */
    Object setPwd(Call call) throws ApiException {
        String mobile = mobile(call);
        String pwd = call.param("pwd");
        checkPassword(pwd);
        if (state.account(mobile) == null || !state.useResetToken(mobile, call.param("reset_token"))) {
            throw new ApiException(CODE_NOT_SENT, "请重新获取验证码 / no code was checked for this number");
        }
        state.setPassword(mobile, pwd);
        return session(state.account(mobile), false);
    }

    /** POST /ucenter/login/third vendor, code -> 3001: no WeChat/QQ server to trade the code with here. */
    Object thirdLogin(Call call) throws ApiException {
        throw new ApiException(THIRD_TOKEN_FAILED, "accesstoken获取失败 / third-party sign-in is not available on the local server");
    }

    /**
     * GET /ucenter/login/letv user -> the host app user's session; {need_mobile: true} while that
     * user is bound to no account (the app then asks for a mobile number).
     */
    Object hostLogin(Call call) throws ApiException {
        ServerState.Account account = state.hostAccount(call.require("user"));
        if (account == null) return java.util.Collections.singletonMap("need_mobile", true);
        Map<String, Object> data = session(account, false);
        data.put("need_mobile", false);
        return data;
    }

    /** GET /h5/agreement.html: the user service agreement that the sign-in screen links to. */
    Object agreementPage(Call call) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户服务协议</title></head>"
                        + "<body><h1>用户服务协议</h1><p>This is the local server's placeholder for the user service "
                        + "agreement.</p></body></html>");
    }

    // ---- profile ----

    /**
     * POST /ucenter/user/update (multipart) username, gender ("male"|"female"), signature, birthday
     * (yyyy-MM-dd), residence_place (a district id, 0 = none), avatar_imgurl (the current one) and
     * optionally the file avatar_imgurl_file (the new avatar, then served under /static/) -> the saved
     * user, as /ucenter/user/info reads it; 2022 when the username holds a sensitive word.
     */
    Object userUpdate(Call call) throws ApiException {
        int userId = requireLogin(call);
        String username = call.require("username").trim();
        if (state.sensitiveWord(username) != null) {
            throw new ApiException(SENSITIVE_USERNAME, "用户名含有敏感词汇 / the username holds a sensitive word");
        }
        int gender;
        switch (call.param("gender")) {
            case "male": gender = 1; break;
            case "female": gender = 2; break;
            default: throw new ApiException(BAD_PARAM, "参数错误 / gender must be male or female");
        }
        String birthday = call.require("birthday");
        int age;
        try {
            age = java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
        } catch (java.time.format.DateTimeParseException e) {
            throw new ApiException(BAD_PARAM, "参数错误 / birthday is not yyyy-MM-dd: " + birthday);
        }
        int residence = call.requireInt("residence_place");
        String avatar = null;
        byte[] file = call.files.get("avatar_imgurl_file");
        if (file != null && file.length > 0) {
            String name = "avatar_" + userId + "_" + System.currentTimeMillis();
            pngCache.put(name, file);
            avatar = "/static/" + name + ".png";
        }
        state.updateProfile(userId, username, gender, call.param("signature"), birthday, age,
                residence > 0 ? String.valueOf(residence) : "", avatar);
        return userInfo(call);
    }

    /** GET /ucenter/user/filter?message=TEXT -> {"validate":false when TEXT holds a sensitive word} */
    Object textFilter(Call call) throws ApiException {
        requireLogin(call);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("validate", state.sensitiveWord(call.param("message")) == null);
        return data;
    }

    /** POST /app/imgcheck (multipart) file img_file -> null; 4001 no image sent, 4002 not a PNG/JPEG/GIF/WebP. */
    Object imgCheck(Call call) throws ApiException {
        requireLogin(call);
        byte[] img = call.files.get("img_file");
        if (img == null || img.length == 0) throw new ApiException(IMAGE_MISSING, "图片为空 / no image was sent");
        boolean png = img.length > 4 && (img[0] & 0xFF) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        boolean jpeg = img.length > 3 && (img[0] & 0xFF) == 0xFF && (img[1] & 0xFF) == 0xD8;
        boolean gif = img.length > 3 && img[0] == 'G' && img[1] == 'I' && img[2] == 'F';
        boolean webp = img.length > 12 && img[0] == 'R' && img[1] == 'I' && img[8] == 'W' && img[9] == 'E';
        if (!png && !jpeg && !gif && !webp) throw new ApiException(IMAGE_UNREADABLE, "图片无法识别 / not an image");
        return null;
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
