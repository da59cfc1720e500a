// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Visitors (the visit track), the gift package (my bag) and the real-name ID upload of the Mine tab.
 * State lives per server: visits host -> visitor -> time (newest last), identities; the bags are user
 * properties (GiftRoutes.BAG).
 */
final class IdentityRoutes {

    private static final Pattern ID_NUMBER = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final String[] ID_PHOTOS = {"idcard_frontpic", "idcard_backpic", "idcard_withuser"};

    private final ApiServer server;
    private final Map<Integer, LinkedHashMap<Integer, String>> visits = new HashMap<>();
    private final Map<Integer, JsonObject> identities = new HashMap<>();

    private IdentityRoutes(ApiServer server) {
        this.server = server;
        visit(10001, 10002, "2024-05-01 10:00");
        visit(10001, 10003, "2024-05-02 18:30");
    }

    static void register(ApiServer server) {
        IdentityRoutes r = new IdentityRoutes(server);
        server.route("/ucenter/user/tracklist", r::visitors);
        server.route("/ucenter/user/concerntotal", r::concernTotal);
        server.route("/ucenter/user/addtrack", r::addTrack);
        server.route("/sales/gift/package", r::giftPackage);
        server.route("/ucenter/user/identity", r::uploadIdentity);
        server.route("/ucenter/user/identity/check", r::checkIdentity);
    }

    /** Records that visitor looked at host's page at time; a repeat visit moves to the newest place. */
    synchronized void visit(int host, int visitor, String time) {
        LinkedHashMap<Integer, String> track = visits.computeIfAbsent(host, k -> new LinkedHashMap<>());
        track.remove(visitor);
        track.put(visitor, time);
    }

    /** GET /ucenter/user/concerntotal?userid=N -> {concern_total, fans_total, track_live (visitors)} */
    synchronized Object concernTotal(ApiServer.Call call) throws ApiServer.ApiException {
        server.requireLogin(call);
        int userId = call.requireInt("userid");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("concern_total", server.state().following(userId).size());
        data.put("fans_total", server.state().fans(userId).size());
        data.put("track_live", visits.getOrDefault(userId, new LinkedHashMap<>()).size());
        data.put("track_total", visits.getOrDefault(userId, new LinkedHashMap<>()).size()); // the profile page's name for it
        return data;
    }

    /** GET /ucenter/user/tracklist?pagenum=1&pagesize=10 -> {"list":[user + update_time, ...]}, newest first. */
    synchronized Object visitors(ApiServer.Call call) throws ApiServer.ApiException {
        int uid = server.requireLogin(call);
        int page = Math.max(1, call.requireInt("pagenum"));
        int size = Math.max(1, call.requireInt("pagesize"));
        List<Map.Entry<Integer, String>> track = new ArrayList<>(visits.getOrDefault(uid, new LinkedHashMap<>()).entrySet());
        JsonArray list = new JsonArray();
        for (int i = track.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) {
            JsonObject user = server.state().userJson(track.get(i).getKey());
            if (user == null) continue;
            user.addProperty("avatar_imgurl", call.absolute(user.get("avatar_imgurl").getAsString()));
            user.addProperty("update_time", track.get(i).getValue());
            list.add(user);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** GET /sales/gift/package -> {"list":[gift + nums, ...]}: the gifts in the user's bag; a new bag is empty. */
    synchronized Object giftPackage(ApiServer.Call call) throws ApiServer.ApiException {
        int uid = server.requireLogin(call);
        List<Object> list = new ArrayList<>();
        for (GiftRoutes.Gift g : GiftRoutes.CATALOGUE) {
            int nums = server.state().property(uid, GiftRoutes.BAG + g.giftid);
            if (nums == 0) continue;
            Map<String, Object> m = GiftRoutes.json(g, call);
            m.put("nums", nums);
            list.add(m);
        }
        return Map.of("list", list);
    }

    /**
     * POST /ucenter/user/identity multipart: realname, idcard_num (15 digits, or 17 and a digit or X)
     * and the photo files idcard_frontpic, idcard_backpic, idcard_withuser; kept for review.
     */
    synchronized Object uploadIdentity(ApiServer.Call call) throws ApiServer.ApiException {
        int uid = server.requireLogin(call);
        String realname = call.require("realname");
        String number = call.require("idcard_num");
        if (!ID_NUMBER.matcher(number).matches()) {
            throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "身份证号格式错误 / invalid ID number");
        }
        for (String photo : ID_PHOTOS) {
            byte[] bytes = call.files.get(photo);
            if (bytes == null || bytes.length == 0) {
                throw new ApiServer.ApiException(ApiServer.IMAGE_MISSING, "请上传相关身份证照片 / missing " + photo);
            }
        }
        JsonObject identity = new JsonObject();
        identity.addProperty("realname", realname);
        identity.addProperty("idcard_num", number);
        identity.addProperty("status", 1);
        identities.put(uid, identity);
        return null;
    }

    /** GET /ucenter/user/identity/check -> {"status":0} none sent, {"status":1,...} under review. */
    synchronized Object checkIdentity(ApiServer.Call call) throws ApiServer.ApiException {
        JsonObject identity = identities.get(server.requireLogin(call));
        if (identity != null) return identity;
        JsonObject none = new JsonObject();
        none.addProperty("status", 0);
        return none;
    }


    /** GET /ucenter/user/addtrack?userid=N: the signed-in user visited N's profile (their own page is not a visit). */
    synchronized Object addTrack(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        int host = call.requireInt("userid");
        if (host != self) visit(host, self, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        return null;
    }
}
