// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings' update check; see register.
 */
final class MineRoutes {

    /** The newest app version the server offers, and what it says about it. */
    static volatile String latestVersion = "1.0";
    static volatile String latestMessage = "";

    private MineRoutes() {}

    static void register(ApiServer server) {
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
