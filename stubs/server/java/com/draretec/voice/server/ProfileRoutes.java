// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * Profiles and what hangs off them: user search by keyword, whether the caller follows a user, and
 * a user's fans ranked by the gifts they gave (ServerState's gift records).
 */
final class ProfileRoutes {

    private final ApiServer server;
    /** Feedback and reports received: "userid|from|content". */
    final List<String> feedback = new ArrayList<>();

    private ProfileRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        ProfileRoutes r = new ProfileRoutes(server);
        server.route("/app/search/SearchUserinfo", r::search);
        server.route("/ucenter/user/concern/confirm", r::confirmConcern);
        server.route("/sales/gift/top/person", r::personTop);
        server.route("/sales/gift/top/user", call -> r.roomTop(call, false));
        server.route("/sales/gift/top/room", call -> r.roomTop(call, true));
        server.route("/app/feedback", r::feedback);
    }

    /** GET /app/search/SearchUserinfo?keywords=.. -> [users whose name contains it, or whose id/bestid is it]; an empty keyword finds no one. */
    private Object search(ApiServer.Call call) throws ApiServer.ApiException {
        server.requireLogin(call);
        String keyword = call.param("keywords").trim();
        List<JsonObject> found = new ArrayList<>();
        if (keyword.isEmpty()) return found;
        for (ServerState.User u : server.state().users()) {
            if (u.username.contains(keyword) || String.valueOf(u.userid).equals(keyword)
                    || (u.bestid != 0 && String.valueOf(u.bestid).equals(keyword))) {
                found.add(ApiServer.absolute(call, server.state().userJson(u.userid)));
            }
        }
        return found;
    }

    static final int NOT_FOLLOWING = 2041;
    static final int PAGE_SIZE = 20;

    /** GET /ucenter/user/concern/confirm?userid=N -> code 0 when the caller follows N, 2041 when not. */
    private Object confirmConcern(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        int userId = call.requireInt("userid");
        if (!server.state().following(self).contains(userId)) throw new ApiServer.ApiException(NOT_FOLLOWING, "未关注 / not following");
        return null;
    }

    /** The start (ms) of a rank range: "today", "week" (since Monday) or anything else for all time. */
    static long rangeStart(String range) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if ("today".equals(range)) return c.getTimeInMillis();
        if ("week".equals(range)) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            return c.getTimeInMillis();
        }
        return 0;
    }

    /** Users ranked by value, highest first: {"list":[user + sum]} (no data when none); byReceiver ranks receivers, else senders. */
    static Map<String, Object> rank(ApiServer.Call call, ServerState state, List<ServerState.GiftRecord> records, boolean byReceiver, int page) {
        Map<Integer, Long> sums = new LinkedHashMap<>();
        for (ServerState.GiftRecord g : records) sums.merge(byReceiver ? g.to : g.from, g.value, Long::sum);
        List<Map.Entry<Integer, Long>> sorted = new ArrayList<>(sums.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JsonObject> list = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < sorted.size() && list.size() < PAGE_SIZE; i++) {
            JsonObject user = state.userJson(sorted.get(i).getKey());
            if (user == null) continue;
            user.addProperty("sum", sorted.get(i).getValue());
            list.add(ApiServer.absolute(call, user));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (list.isEmpty()) return null; // no one ranked: no data, which the app shows as its empty text
        data.put("list", list);
        return data;
    }

    /** GET /sales/gift/top/person?uid=N&range=today|week|total&pagenum=P -> N's fans ranked by the gifts they gave N. */
    private Object personTop(ApiServer.Call call) throws ApiServer.ApiException {
        server.requireLogin(call);
        int uid = call.requireInt("uid");
        long since = rangeStart(call.param("range"));
        int page = call.param("pagenum").isEmpty() ? 1 : Math.max(1, call.requireInt("pagenum"));
        List<ServerState.GiftRecord> records = new ArrayList<>();
        for (ServerState.GiftRecord g : server.state().giftRecords()) if (g.to == uid && g.time >= since) records.add(g);
        return rank(call, server.state(), records, false, page);
    }

    /** GET /app/feedback?content=..&from=N: keeps the text (1 a profile report, 2 a chat report, 5 settings). */
    private synchronized Object feedback(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        String content = call.require("content");
        feedback.add(self + "|" + call.param("from") + "|" + content);
        System.out.println("[FEEDBACK] " + self + " from " + call.param("from") + ": " + content);
        return null;
    }

    /** GET /sales/gift/top/user|room?rid=R&range=.. -> room R's givers (user) or receivers (room), ranked by the gifts' value. */
    private Object roomTop(ApiServer.Call call, boolean receivers) throws ApiServer.ApiException {
        server.requireLogin(call);
        String rid = call.require("rid");
        long since = rangeStart(call.param("range"));
        List<ServerState.GiftRecord> records = new ArrayList<>();
        for (ServerState.GiftRecord g : server.state().giftRecords()) if (g.rid.equals(rid) && g.time >= since) records.add(g);
        return rank(call, server.state(), records, receivers, 1);
    }
}
