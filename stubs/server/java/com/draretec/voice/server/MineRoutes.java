// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints of the Mine tab and its settings: follow counts, real-name submissions, the update
 * check; see register.
 */
final class MineRoutes {

    /** The newest app version the server offers, and what it says about it. */
    static volatile String latestVersion = "1.0";
    static volatile String latestMessage = "";

    /** Real-name state per user: 1 submitted (in review), 2 verified. */
    static final Map<Integer, Integer> identity = new ConcurrentHashMap<>();

    private MineRoutes() {}

    static void register(ApiServer server) {
        // GET /ucenter/user/concerntotal?userid=N -> {concern_total, fans_total, track_live}
        server.route("/ucenter/user/concerntotal", call -> {
            server.requireLogin(call);
            int userId = call.requireInt("userid");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("concern_total", server.state().following(userId).size());
            data.put("fans_total", server.state().fans(userId).size());
            data.put("track_live", 0);
            return data;
        });
        // POST /ucenter/user/identity multipart realname, idcard_num, idcard_frontpic,
        // idcard_backpic, idcard_withuser (photos) -> no data; the submission waits for review.
        server.route("/ucenter/user/identity", call -> {
            int userId = server.requireLogin(call);
            call.require("realname");
            call.require("idcard_num");
            for (String photo : new String[] {"idcard_frontpic", "idcard_backpic", "idcard_withuser"}) {
                if (!call.files.containsKey(photo)) {
                    throw new ApiServer.ApiException(ApiServer.IMAGE_MISSING, "请上传相关身份证照片 / missing " + photo);
                }
            }
            identity.put(userId, 1);
            return null;
        });
        // GET /ucenter/user/identity/check -> {auth_model: 0 none, 1 in review, 2 verified}
        server.route("/ucenter/user/identity/check", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("auth_model", identity.getOrDefault(server.requireLogin(call), 0));
            return data;
        });
        // GET /app/version/check (version: the app's, sent with every request)
        // -> {update, version, message}; update only when latestVersion is newer.
        server.route("/app/version/check", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("update", compare(latestVersion, call.version()) > 0);
            data.put("version", latestVersion);
            data.put("message", latestMessage);
            return data;
        });
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part is 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
