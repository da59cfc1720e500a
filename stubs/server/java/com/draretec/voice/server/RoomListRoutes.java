// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages of a room type's list on the Rooms tab (RoomListPageModel, RoomListModel) over the rooms
 * of RoomRoutes: the rooms of a tab's cid (the room type) by page, and the banners over the list
 * (seed.json home_focus, by room type).
 */
final class RoomListRoutes {

    private final ServerState state;
    private final List<JsonObject> banners = new ArrayList<>();

    private RoomListRoutes(ApiServer server) {
        this.state = server.state();
        try (InputStream in = ServerState.class.getResourceAsStream(ServerState.SEED_RESOURCE)) {
            JsonObject seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            JsonArray focus = seed.getAsJsonArray("home_focus");
            if (focus != null) for (JsonElement e : focus) banners.add(e.getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read home_focus of the seed", e);
        }
    }

    static void register(ApiServer server) {
        RoomListRoutes r = new RoomListRoutes(server);
        server.route("/room/home/manual", r::manual);
        server.route("/room/home/focus", r::focus);
    }

    /**
     * GET /room/home/manual ?cid -> {maunal, page: {data, pageCount}, anchorskillcard}: no rooms set
     * by hand, the open rooms of type cid (fullest first) as one page, no order cards.
     */
    private Object manual(ApiServer.Call call) throws ApiServer.ApiException {
        int cid = call.requireInt("cid");
        List<RoomRoutes.Room> rooms = new ArrayList<>();
        for (RoomRoutes.Room room : state.rooms.values()) {
            if (room.status == 0 && room.type == cid) rooms.add(room);
        }
        rooms.sort(Comparator.comparingInt((RoomRoutes.Room r) -> -r.online.size()).thenComparing(r -> r.id));
        List<Map<String, Object>> data = new ArrayList<>();
        for (RoomRoutes.Room room : rooms) {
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
                m.put("score", room.online.size());
                data.add(m);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("data", data);
        page.put("pageCount", 1);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("maunal", new ArrayList<>());
        out.put("page", page);
        out.put("anchorskillcard", new ArrayList<>());
        return out;
    }

    /** GET /room/home/focus ?type -> [{image, title, type, jump}]: the banners of that room type. */
    private Object focus(ApiServer.Call call) throws ApiServer.ApiException {
        int type = call.requireInt("type");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject b : banners) {
            if (b.get("roomType").getAsInt() != type) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("image", call.absolute(b.get("image").getAsString()));
            m.put("title", b.get("title").getAsString());
            m.put("type", b.get("type").getAsInt());
            m.put("jump", b.get("jump").getAsString());
            out.add(m);
        }
        return out;
    }
}
