// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The order hall (OrderImpl): the skill types, the anchors with skills taking orders by type and
 * page, a person's skills, and publishing (under review, status 3), pausing/resuming (0/1) and
 * deleting one's own skills; plus the room a user is in now (the tap on a skill enters it).
 * Skills live in ServerState.orderSkills, seeded from seed.json's "order_skills". A review passes or
 * refuses a skill only through a test's own call, {@link #review}.
 */
public final class OrderRoutes {

    static final int PAGE_SIZE = 20;
    /** Publishing a second skill of a type the anchor already has. */
    static final int REPEATED = 4030;
    static final int NOT_FOUND = 4031;
    static final int NOT_OWNER = 4032;
    /** The recommend tab (OrderTitleBean.ID_TITLE_PUSH): every anchor, not a skill type. */
    static final int TYPE_PUSH = 1;
    static final String[] TYPE_TITLES = {"", "推荐", "声优聊天", "唱歌", "游戏陪玩"};

    /** One published skill. status: 1 taking orders, 0 paused, 2 refused, 3 under review. */
    public static final class Skill {
        public int id;
        public int anchorid;
        public int category;
        public String illustration = "";
        public int price;
        public int status;
    }

    private final ApiServer server;
    private final ServerState state;

    private OrderRoutes(ApiServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(ApiServer server) {
        OrderRoutes r = new OrderRoutes(server);
        r.seed();
        server.route("/order/skill/type", r::types);
        server.route("/order/skill/list", r::list);
        server.route("/order/skill/person", r::person);
        server.route("/order/skill/send", r::send);
        server.route("/order/skill/delete", r::delete);
        server.route("/order/skill/change", r::change);
        server.route("/room/room/userjoined", r::userJoined);
    }

    /** Ends the review of a skill (a test's own call): passed it takes orders (1), else it is refused (2). */
    public static void review(ServerState state, int skillId, boolean pass) {
        synchronized (state.orderSkills) {
            for (Skill s : state.orderSkills) if (s.id == skillId) s.status = pass ? 1 : 2;
        }
    }

    private void seed() {
        synchronized (state.orderSkills) {
            if (!state.orderSkills.isEmpty()) return;
            try (Reader in = new InputStreamReader(ServerState.class.getResourceAsStream(ServerState.SEED_RESOURCE), StandardCharsets.UTF_8)) {
                JsonElement skills = new JsonParser().parse(in).getAsJsonObject().get("order_skills");
                if (skills == null) return;
                for (JsonElement e : skills.getAsJsonArray()) {
                    Skill s = new Gson().fromJson(e, Skill.class);
                    s.id = state.orderSkills.size() + 1;
                    state.orderSkills.add(s);
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read order_skills of the seed", e);
            }
        }
    }

    /** GET /order/skill/type -> [{id, title, checkcover, nocheckcover}]. */
    private Object types(ApiServer.Call call) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id = 1; id < TYPE_TITLES.length; id++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("title", TYPE_TITLES[id]);
            m.put("checkcover", call.absolute("/static/order_type_" + id + "_on.png"));
            m.put("nocheckcover", call.absolute("/static/order_type_" + id + ".png"));
            out.add(m);
        }
        return out;
    }

    /**
     * GET /order/skill/list ?cid&page -> {list: [{userinfo, liveStatus, liveRoom, skillInfo, sound}], hasMore}:
     * the anchors with a skill of type cid taking orders (any type for the recommend tab), with those skills.
     */
    private Object list(ApiServer.Call call) throws ApiServer.ApiException {
        int cid = call.requireInt("cid");
        int page = Math.max(1, parse(call.param("page"), 1));
        Map<Integer, List<Map<String, Object>>> byAnchor = new LinkedHashMap<>();
        synchronized (state.orderSkills) {
            for (Skill s : state.orderSkills) {
                if (s.status == 1 && (cid == TYPE_PUSH || s.category == cid)) {
                    byAnchor.computeIfAbsent(s.anchorid, k -> new ArrayList<>()).add(skillJson(s, call));
                }
            }
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map.Entry<Integer, List<Map<String, Object>>> e : byAnchor.entrySet()) {
            JsonObject user = userInfo(e.getKey(), call);
            if (user == null) continue;
            RoomRoutes.Room room = roomOf(e.getKey());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userinfo", user);
            m.put("liveStatus", room != null ? 1 : 0);
            m.put("liveRoom", room != null ? parse(room.id, 0) : 0);
            m.put("skillInfo", e.getValue());
            m.put("sound", user.has("soundtone_list") ? user.get("soundtone_list").getAsString() : "");
            all.add(m);
        }
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), page * PAGE_SIZE);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", new ArrayList<>(all.subList(from, to)));
        m.put("hasMore", to < all.size());
        return m;
    }

    /** GET /order/skill/person ?anchorid&page -> {data: [skills]}: all of them; the app shows others only 0 and 1. */
    private Object person(ApiServer.Call call) throws ApiServer.ApiException {
        int anchor = call.requireInt("anchorid");
        if (state.user(anchor) == null) throw new ApiServer.ApiException(ApiServer.USER_NOT_FOUND, "用户不存在 / user does not exist");
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (state.orderSkills) {
            for (Skill s : state.orderSkills) if (s.anchorid == anchor) out.add(skillJson(s, call));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", out);
        return m;
    }

    /** POST /order/skill/send ?category&illustration&price&type: publishes a skill of the caller, under review (3). */
    private Object send(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        int category = call.requireInt("category");
        int price = call.requireInt("price");
        if (category <= TYPE_PUSH || category >= TYPE_TITLES.length || price <= 0) {
            throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / no such skill type or price");
        }
        synchronized (state.orderSkills) {
            for (Skill s : state.orderSkills) {
                if (s.anchorid == me && s.category == category) throw new ApiServer.ApiException(REPEATED, "不可重复发布 / already published");
            }
            Skill s = new Skill();
            s.id = state.orderSkills.stream().mapToInt(k -> k.id).max().orElse(0) + 1;
            s.anchorid = me;
            s.category = category;
            s.illustration = call.param("illustration");
            s.price = price;
            s.status = 3;
            state.orderSkills.add(s);
        }
        return null;
    }

    /** POST /order/skill/delete ?id: deletes one of the caller's skills. */
    private Object delete(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        synchronized (state.orderSkills) {
            state.orderSkills.remove(own(me, call.requireInt("id")));
        }
        return null;
    }

    /** POST /order/skill/change ?id&status: pauses (0) or resumes (1) taking orders for one of the caller's reviewed skills. */
    private Object change(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        int status = call.requireInt("status");
        synchronized (state.orderSkills) {
            Skill s = own(me, call.requireInt("id"));
            if ((status != 0 && status != 1) || (s.status != 0 && s.status != 1)) {
                throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / the skill cannot change to " + status);
            }
            s.status = status;
        }
        return null;
    }

    /** GET /room/room/userjoined ?userid -> the open room the user is in now, or null. */
    private Object userJoined(ApiServer.Call call) throws ApiServer.ApiException {
        RoomRoutes.Room room = roomOf(call.requireInt("userid"));
        if (room == null) return null;
        synchronized (room) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", room.id);
            m.put("name", room.name);
            m.put("type", room.type);
            m.put("lock", room.lock);
            m.put("status", room.status);
            m.put("desc", room.desc);
            m.put("icon", call.absolute(room.icon));
            m.put("concurrentUser", room.online.size());
            return m;
        }
    }

    private Skill own(int me, int id) throws ApiServer.ApiException {
        for (Skill s : state.orderSkills) {
            if (s.id == id) {
                if (s.anchorid != me) throw new ApiServer.ApiException(NOT_OWNER, "不是你的技能 / not your skill");
                return s;
            }
        }
        throw new ApiServer.ApiException(NOT_FOUND, "技能不存在 / no such skill");
    }

    private RoomRoutes.Room roomOf(int userid) {
        for (RoomRoutes.Room room : state.rooms.values()) {
            synchronized (room) {
                if (room.status == 0 && room.online.contains(userid)) return room;
            }
        }
        return null;
    }

    private Map<String, Object> skillJson(Skill s, ApiServer.Call call) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("skillId", s.id);
        m.put("anchorid", s.anchorid);
        m.put("skillImg", call.absolute("/static/order_type_" + s.category + ".png"));
        m.put("skillName", TYPE_TITLES[s.category]);
        m.put("illustration", s.illustration);
        m.put("price", s.price + "蜜糖/次");
        m.put("status", s.status);
        return m;
    }

    /** The user as /ucenter/user/info answers it, the birthday as seconds since 1970 (the order list reads it as a number). */
    private JsonObject userInfo(int userid, ApiServer.Call call) {
        JsonObject u = state.userJson(userid);
        if (u == null) return null;
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/static/")) {
                e.setValue(new JsonPrimitive(call.absolute(v.getAsString())));
            }
        }
        String birthday = u.has("birthday") && !u.get("birthday").isJsonNull() ? u.get("birthday").getAsString() : "";
        long seconds = 0;
        try {
            seconds = LocalDate.parse(birthday).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
            // no birthday, or already a number
        }
        if (seconds != 0) u.addProperty("birthday", String.valueOf(seconds));
        return u;
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
