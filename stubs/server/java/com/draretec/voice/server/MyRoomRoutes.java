// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * My rooms and creating a room (MyRoomFragment, RoomCreateActivity) over the rooms of RoomRoutes
 * (ServerState.rooms): the rooms the caller owns or administers, the kinds of room one may create,
 * and the creation itself, which adds an open room the caller hosts (RoomHomeRoutes.MAX_OWN_ROOMS
 * rooms a user at most, as /room/room/checkcreate counts them).
 */
final class MyRoomRoutes {

    /** The user has no rooms left to create. */
    static final int CREATE_LIMIT = 5010;

    private final ApiServer server;
    private final ServerState state;

    private MyRoomRoutes(ApiServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(ApiServer server) {
        MyRoomRoutes r = new MyRoomRoutes(server);
        server.route("/room/room/my", r::my);
        server.route("/room/room/createtype", r::createType);
        server.route("/room/room/create", r::create);
    }

    private static Map<String, Object> type(int id, String name, boolean canCreate) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("can_create", canCreate ? 1 : 0);
        return m;
    }

    /** GET /room/room/createtype -> [{id, name, can_create}]: type 1 rooms; type 2 (video) needs the streaming client. */
    private Object createType(ApiServer.Call call) throws ApiServer.ApiException {
        server.requireLogin(call);
        List<Object> out = new ArrayList<>();
        out.add(type(1, "语音房", true));
        out.add(type(2, "视频房", false));
        return out;
    }

    /** GET /room/room/my?page -> {data:[rooms with the caller's role, 1 host, 2 admin], pageCount}, by id. */
    private Object my(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(call.param("page")));
        } catch (NumberFormatException e) {
            // the first page
        }
        List<RoomRoutes.Room> mine = new ArrayList<>();
        for (RoomRoutes.Room room : state.rooms.values()) {
            if (room.role(me) != 0) mine.add(room);
        }
        mine.sort((a, b) -> a.id.compareTo(b.id));
        int size = RoomHomeRoutes.PAGE_SIZE;
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            RoomRoutes.Room room = mine.get(i);
            synchronized (room) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", room.id);
                m.put("name", room.name);
                m.put("type", room.type);
                m.put("lock", room.lock);
                m.put("status", room.status);
                m.put("desc", room.desc);
                m.put("icon", call.absolute(room.icon));
                m.put("greeting", room.greeting);
                m.put("concurrentUser", room.online.size());
                m.put("role", room.role(me));
                out.add(m);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", out);
        m.put("pageCount", Math.max(1, (mine.size() + size - 1) / size));
        return m;
    }

    /**
     * POST /room/room/create (multipart) name, category (the room type), greeting, desc, lock,
     * password, background, background_url, icon_file -> the new room. 1001 without a name or with a
     * type one may not create, 5010 when the caller has no rooms left to create.
     */
    private Object create(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        String name = call.param("name");
        if (name == null || name.trim().isEmpty()) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "请输入房间名称 / the room needs a name");
        int type;
        try {
            type = Integer.parseInt(call.param("category"));
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (type != 1) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "不能创建该类型的房间 / this kind of room cannot be created");
        int lock = "1".equals(call.param("lock")) ? 1 : 0;
        String password = call.param("password") == null ? "" : call.param("password");
        if (lock == 1 && password.isEmpty()) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "请设置房间密码 / a locked room needs a password");
        synchronized (state.rooms) {
            int owned = 0;
            int lastId = 1000;
            for (RoomRoutes.Room room : state.rooms.values()) {
                if (room.owner == me) owned++;
                try {
                    lastId = Math.max(lastId, Integer.parseInt(room.id));
                } catch (NumberFormatException e) {
                    // not a numbered room
                }
            }
            if (owned >= RoomHomeRoutes.MAX_OWN_ROOMS) throw new ApiServer.ApiException(CREATE_LIMIT, "你不能再创建房间了 / no rooms left to create");
            RoomRoutes.Room room = new RoomRoutes.Room();
            room.id = String.valueOf(lastId + 1);
            room.name = name.trim();
            room.type = type;
            room.owner = me;
            room.lock = lock;
            room.password = password;
            room.greeting = call.param("greeting") == null ? "" : call.param("greeting");
            room.desc = call.param("desc") == null ? "" : call.param("desc");
            room.background_url = call.param("background_url") == null ? "" : call.param("background_url");
            try {
                room.background = Integer.parseInt(call.param("background"));
            } catch (NumberFormatException e) {
                room.background = 0;
            }
            room.groupId = "g" + room.id;
            byte[] icon = call.files.get("icon_file");
            if (icon != null && icon.length > 0) {
                String file = "room_icon_" + room.id + "_" + System.currentTimeMillis();
                server.pngCache.put(file, icon);
                room.icon = "/static/" + file + ".png";
            }
            for (int i = 0; i < room.seatCount; i++) {
                RoomRoutes.Seat s = new RoomRoutes.Seat();
                s.position = i;
                room.seats.add(s);
            }
            state.rooms.put(room.id, room);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", room.id);
            m.put("name", room.name);
            m.put("type", room.type);
            m.put("lock", room.lock);
            m.put("groupId", room.groupId);
            m.put("status", room.status);
            m.put("desc", room.desc);
            m.put("icon", call.absolute(room.icon));
            m.put("greeting", room.greeting);
            m.put("role", 1);
            return m;
        }
    }
}
