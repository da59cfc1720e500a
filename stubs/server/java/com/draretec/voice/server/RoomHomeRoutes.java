// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The Rooms tab of the main screen (RoomHomeModel, RoomListPageModel, TwelveHourTopModel) over the
 * rooms of RoomRoutes (ServerState.rooms): the room types as tabs, the rooms of a type by page, the
 * create-room right, the notice over the list, and the 12-hour top of the anchors by the gifts they
 * received (ServerState.giftRecords).
 */
final class RoomHomeRoutes {

    static final int PAGE_SIZE = 20;
    static final long TWELVE_HOURS = 12L * 3600 * 1000;
    /** How many rooms a user may create. */
    static final int MAX_OWN_ROOMS = 1;

    private final ApiServer server;
    private final ServerState state;

    private RoomHomeRoutes(ApiServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(ApiServer server) {
        RoomHomeRoutes r = new RoomHomeRoutes(server);
        server.route("/room/room/type", r::types);
        server.route("/room/room/list", r::list);
        server.route("/room/room/checkcreate", r::checkCreate);
        server.route("/room/room/alert", r::alert);
        server.route("/room/streamer/hourtop", r::hourTop);
    }

    private static String typeTitle(int type) {
        switch (type) {
            case 1: return "语音房";
            case 2: return "视频房";
            case ORDER: return "接单";
            default: return "房间 " + type;
        }
    }

    /** The order hall's type (AppConfig.ROOM_TYPE_ORDER): OrderRoutes' anchors, not rooms. */
    static final int ORDER = 3;

    /** GET /room/room/type -> [{type, title}]: one tab per type the open rooms have, and the order hall, by type. */
    private Object types(ApiServer.Call call) {
        TreeSet<Integer> types = new TreeSet<>(List.of(ORDER));
        for (RoomRoutes.Room room : state.rooms.values()) {
            if (room.status == 0) types.add(room.type);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int t : types) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", t);
            m.put("title", typeTitle(t));
            // the type's list has one tab, listing the rooms of the type (RoomListRoutes /room/home/manual?cid=type)
            Map<String, Object> tab = new LinkedHashMap<>();
            tab.put("cid", t);
            tab.put("name", typeTitle(t));
            m.put("data", java.util.Collections.singletonList(tab));
            out.add(m);
        }
        return out;
    }

    /** GET /room/room/list ?page&cid -> {list}: the open rooms of type cid (0 all), fullest first. */
    private Object list(ApiServer.Call call) {
        int page = Math.max(1, parse(call.param("page"), 1));
        int cid = parse(call.param("cid"), 0);
        List<RoomRoutes.Room> rooms = new ArrayList<>();
        for (RoomRoutes.Room room : state.rooms.values()) {
            if (room.status == 0 && (cid == 0 || room.type == cid)) rooms.add(room);
        }
        rooms.sort(Comparator.comparingInt((RoomRoutes.Room r) -> -r.online.size()).thenComparing(r -> r.id));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rooms.size(), page * PAGE_SIZE); i++) {
            RoomRoutes.Room room = rooms.get(i);
            synchronized (room) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", room.id);
                m.put("name", room.name);
                m.put("type", room.type);
                m.put("lock", room.lock);
                m.put("status", room.status);
                m.put("desc", room.desc);
                m.put("icon", call.absolute(room.icon));
                m.put("picW16h9", call.absolute(room.picW16h9));
                m.put("concurrentUser", room.online.size());
                out.add(m);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", out);
        return m;
    }

    /** GET /room/room/checkcreate -> {canCreateRoomNum, canAdminRoomNum}: rooms left to create, rooms administered. */
    private Object checkCreate(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        int owned = 0;
        int admin = 0;
        for (RoomRoutes.Room room : state.rooms.values()) {
            if (room.owner == me) owned++;
            if (room.admins.contains(me)) admin++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("canCreateRoomNum", Math.max(0, MAX_OWN_ROOMS - owned));
        m.put("canAdminRoomNum", admin);
        return m;
    }

    /** GET /room/room/alert -> {content}: the notice shown when a room goes live. */
    private Object alert(ApiServer.Call call) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", "开播请遵守社区规范，文明交流");
        return m;
    }

    /** GET /room/streamer/hourtop -> {list}: the users who received most gift value in the last 12 hours, with their sum. */
    private Object hourTop(ApiServer.Call call) {
        long since = System.currentTimeMillis() - TWELVE_HOURS;
        Map<Integer, Long> sums = new LinkedHashMap<>();
        for (ServerState.GiftRecord g : state.giftRecords()) {
            if (g.time >= since) sums.merge(g.to, g.value, Long::sum);
        }
        List<Map.Entry<Integer, Long>> ranked = new ArrayList<>(sums.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : ranked) {
            JsonObject u = state.userJson(e.getKey());
            if (u == null) continue;
            u.addProperty("sum", e.getValue());
            out.add(u);
            if (out.size() == 10) break;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", out);
        return m;
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
