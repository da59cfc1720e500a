// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * The voice rooms (RoomService, ChatRoomModel) and the app websocket at /ws that relays room and user
 * messages between clients (ClientMessageManager's envelope: 3000 login, 2001/2002 join/leave a
 * room channel, 1001 to a user, 1002 to a room, 1003/1004 to everyone). A room has seats (the last
 * one the host's), a mic queue, the users in it, admins, muted and removed users, and its settings;
 * every change a request makes is told to the room's clients as a room message (MessageID actions),
 * so their screens follow. Rooms are seeded from seed.json's "rooms".
 */
final class RoomRoutes {

    static final int ROOM_NOT_FOUND = 5001;
    static final int ROOM_CLOSED = 5002;
    static final int ROOM_KICKED = 5003;
    static final int ROOM_PASSWORD_WRONG = 5004;
    static final int SEAT_TAKEN = 5005;
    static final int NO_RIGHT = 5006;
    static final int MUTED = 5007;
    static final int NOT_IN_ROOM = 5008;

    /** One seat: its position, mic status (1 closed) and the user on it (0 none). */
    static final class Seat {
        int position;
        int status;
        int userid;
    }

    /** A room and its live state. */
    static final class Room {
        String id = "";
        String name = "";
        int type = 2;
        int lock;
        String password = "";
        int owner;
        int status;
        String desc = "";
        String icon = "";
        String greeting = "";
        String picW16h9 = "";
        int background;
        String background_url = "";
        String groupId = "";
        int seatCount = 9;
        final List<Seat> seats = new ArrayList<>();
        final Set<Integer> requests = new LinkedHashSet<>();
        final Set<Integer> online = new LinkedHashSet<>();
        final Set<Integer> admins = new LinkedHashSet<>();
        final Set<Integer> silenced = new LinkedHashSet<>();
        final Set<Integer> kicked = new LinkedHashSet<>();
        final Map<Integer, Long> hearts = new LinkedHashMap<>();

        int role(int userid) {
            if (userid == owner) return 1;
            if (admins.contains(userid)) return 2;
            return 0;
        }

        Seat seatOf(int userid) {
            for (Seat s : seats) if (s.userid == userid) return s;
            return null;
        }
    }

    /** A connected websocket client: the user it logged in as and the room channels it joined. */
    static final class Client {
        final WebSocket socket;
        volatile int uid;
        final Set<String> channels = java.util.Collections.synchronizedSet(new LinkedHashSet<>());

        Client(WebSocket socket) {
            this.socket = socket;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final ApiServer server;
    private final ServerState state;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    private RoomRoutes(ApiServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(ApiServer server) {
        RoomRoutes r = new RoomRoutes(server);
        r.seed();
        server.route("/ws", call -> new MockResponse().withWebSocketUpgrade(r.new Relay()));
        server.route("/ws/token/user", call -> r.token(call, true));
        server.route("/ws/token/visitor", call -> r.token(call, false));
        server.route("/room/room/info", r::info);
        server.route("/room/room/join", r::join);
        server.route("/room/room/leave", r::leave);
        server.route("/room/room/heart", r::heart);
        server.route("/room/room/token", r::roomToken);
        server.route("/room/room/rolelist", r::roleList);
        server.route("/room/room/online", r::online);
        server.route("/room/room/message", r::message);
        server.route("/room/room/close", call -> r.openClose(call, true));
        server.route("/room/room/open", call -> r.openClose(call, false));
        server.route("/room/room/update", r::update);
        server.route("/room/room/password", r::password);
        server.route("/room/room/background", r::backgrounds);
        server.route("/room/mic/action", r::micAction);
        server.route("/room/disable/action", r::disableAction);
        server.route("/room/disable/list", r::disableList);
        server.route("/room/adminer/add", call -> r.admin(call, true));
        server.route("/room/adminer/delete", call -> r.admin(call, false));
        server.route("/room/adminer/list", r::adminList);
    }

    // ---- state ----

    private void seed() {
        synchronized (state) {
            if (!state.rooms.isEmpty()) return;
            try (InputStream in = ServerState.class.getResourceAsStream(ServerState.SEED_RESOURCE)) {
                if (in == null) return;
                JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray rooms = seed.has("rooms") ? seed.getAsJsonArray("rooms") : new JsonArray();
                for (JsonElement e : rooms) {
                    Room room = GSON.fromJson(e, Room.class);
                    for (int i = 0; i < room.seatCount; i++) {
                        Seat s = new Seat();
                        s.position = i;
                        room.seats.add(s);
                    }
                    state.rooms.put(room.id, room);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Room room(ApiServer.Call call) throws ApiServer.ApiException {
        Room room = state.rooms.get(call.require("roomid"));
        if (room == null) throw new ApiServer.ApiException(ROOM_NOT_FOUND, "房间不存在 / no such room");
        return room;
    }

    private Room manage(ApiServer.Call call, int me) throws ApiServer.ApiException {
        Room room = room(call);
        if (room.role(me) == 0) throw new ApiServer.ApiException(NO_RIGHT, "没有权限 / not the host or an admin");
        return room;
    }

    private JsonObject user(int userid) {
        JsonObject u = state.userJson(userid);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("userid", userid);
            u.addProperty("username", "");
        }
        return u;
    }

    private Map<String, Object> roomJson(Room room, ApiServer.Call call) {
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
        m.put("picW16h9", call.absolute(room.picW16h9));
        m.put("background", room.background);
        m.put("background_url", call.absolute(room.background_url));
        m.put("concurrentUser", room.online.size());
        return m;
    }

    private static Map<String, Object> ok() {
        return new LinkedHashMap<>();
    }

    // ---- endpoints ----

    /** GET /ws/token/user|visitor ?devid -> {token}: the handshake token of the socket. */
    private Object token(ApiServer.Call call, boolean user) throws ApiServer.ApiException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", user ? "ws-" + server.requireLogin(call) : "ws-visitor-" + call.param("devid"));
        return m;
    }

    /** GET /room/room/info ?roomid -> the room. */
    private Object info(ApiServer.Call call) throws ApiServer.ApiException {
        Room room = room(call);
        synchronized (room) {
            return roomJson(room, call);
        }
    }

    /**
     * GET /room/room/join ?roomid&userid&password -> {roomInfo, role, xlToken, mtToken}. A closed
     * room admits only its host, a removed user none, a locked room only with its password (the host
     * and admins without).
     */
    private Object join(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = room(call);
        synchronized (room) {
            int role = room.role(me);
            if (room.status == 1 && role != 1) throw new ApiServer.ApiException(ROOM_CLOSED, "房间已关闭 / the room is closed");
            if (room.kicked.contains(me)) throw new ApiServer.ApiException(ROOM_KICKED, "你已被踢出该房间 / you were removed from this room");
            if (room.lock == 1 && role == 0 && !room.password.equals(call.param("password"))) {
                throw new ApiServer.ApiException(ROOM_PASSWORD_WRONG, "房间密码错误 / wrong room password");
            }
            boolean isNew = room.online.add(me);
            room.hearts.put(me, System.currentTimeMillis());
            if (isNew) broadcast(room, "userJoinChannel", me, 0);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("roomInfo", roomJson(room, call));
            m.put("role", role);
            m.put("xlToken", "xl-" + me + "-" + room.id);
            m.put("mtToken", "mt-" + me + "-" + room.id);
            return m;
        }
    }

    /** GET /room/room/leave ?roomid&userid: out of the room, its seat and the mic queue. */
    private Object leave(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = room(call);
        synchronized (room) {
            removeUser(room, me);
            broadcast(room, "userLeaveChannel", me, 0);
        }
        return ok();
    }

    private void removeUser(Room room, int userid) {
        room.online.remove(userid);
        room.hearts.remove(userid);
        room.requests.remove(userid);
        Seat seat = room.seatOf(userid);
        if (seat != null) {
            seat.userid = 0;
            seat.status = 0;
        }
    }

    /** GET /room/room/heart ?roomid&userid: the user is still in the room. */
    private Object heart(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = room(call);
        synchronized (room) {
            if (!room.online.contains(me)) throw new ApiServer.ApiException(NOT_IN_ROOM, "不在房间中 / not in the room");
            room.hearts.put(me, System.currentTimeMillis());
        }
        return ok();
    }

    /** GET /room/room/token ?roomid&userid -> {xlToken, mtToken}. */
    private Object roomToken(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = room(call);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("xlToken", "xl-" + me + "-" + room.id);
        m.put("mtToken", "mt-" + me + "-" + room.id + (room.seatOf(me) != null ? "-speaker" : ""));
        return m;
    }

    /** GET /room/room/rolelist ?roomid -> {jockeyList, seatList [{position,status,user,name}], requestList}. */
    private Object roleList(ApiServer.Call call) throws ApiServer.ApiException {
        Room room = room(call);
        synchronized (room) {
            List<Object> seats = new ArrayList<>();
            List<Object> jockeys = new ArrayList<>();
            for (Seat s : room.seats) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("position", s.position);
                m.put("status", s.status);
                m.put("user", s.userid == 0 ? null : user(s.userid));
                m.put("name", s.position == room.seats.size() - 1 ? "房主位" : (s.position + 1) + "号麦");
                seats.add(m);
                if (s.userid != 0) jockeys.add(user(s.userid));
            }
            List<Object> requests = new ArrayList<>();
            for (int u : room.requests) requests.add(user(u));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("jockeyList", jockeys);
            m.put("seatList", seats);
            m.put("requestList", requests);
            return m;
        }
    }

    /** GET /room/room/online ?roomid&page -> {list, total}, 20 a page. */
    private Object online(ApiServer.Call call) throws ApiServer.ApiException {
        Room room = room(call);
        int page = Math.max(1, call.param("page").isEmpty() ? 1 : call.requireInt("page"));
        synchronized (room) {
            List<Object> list = new ArrayList<>();
            int i = 0;
            for (int u : room.online) {
                if (i >= (page - 1) * 20 && i < page * 20) list.add(user(u));
                i++;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", list);
            m.put("total", room.online.size());
            return m;
        }
    }

    /** GET /room/room/message ?roomid&userid&message: may the user speak (in the room, not muted)? */
    private Object message(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = room(call);
        synchronized (room) {
            if (!room.online.contains(me)) throw new ApiServer.ApiException(NOT_IN_ROOM, "不在房间中 / not in the room");
            if (room.silenced.contains(me)) throw new ApiServer.ApiException(MUTED, "你已被禁言 / you are muted in this room");
            if (state.sensitiveWord(call.param("message")) != null) {
                throw new ApiServer.ApiException(ApiServer.SENSITIVE_USERNAME, "内容含有敏感词 / the text holds a sensitive word");
            }
        }
        return ok();
    }

    /** GET /room/room/close|open ?roomid: the host closes the room (everyone is put out) or opens it. */
    private Object openClose(ApiServer.Call call, boolean close) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = room(call);
        synchronized (room) {
            if (room.role(me) != 1) throw new ApiServer.ApiException(NO_RIGHT, "只有房主可以操作 / only the host");
            room.status = close ? 1 : 0;
            if (close) {
                broadcast(room, "channelClosed", me, 0);
                for (Integer u : new ArrayList<>(room.online)) removeUser(room, u);
            } else {
                broadcast(room, "channelOpen", me, 0);
            }
        }
        return ok();
    }

    /** POST /room/room/update (multipart rid, name, greeting, desc, lock, password, background, background_url) -> the room. */
    private Object update(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = state.rooms.get(call.require("rid"));
        if (room == null) throw new ApiServer.ApiException(ROOM_NOT_FOUND, "房间不存在 / no such room");
        synchronized (room) {
            if (room.role(me) == 0) throw new ApiServer.ApiException(NO_RIGHT, "没有权限 / not the host or an admin");
            if (!call.param("name").isEmpty()) room.name = call.param("name");
            if (!call.param("greeting").isEmpty()) room.greeting = call.param("greeting");
            if (!call.param("desc").isEmpty()) room.desc = call.param("desc");
            if (!call.param("lock").isEmpty()) room.lock = call.requireInt("lock");
            if (!call.param("password").isEmpty()) room.password = call.param("password");
            if (!call.param("background").isEmpty()) room.background = call.requireInt("background");
            if (!call.param("background_url").isEmpty()) room.background_url = call.param("background_url");
            byte[] icon = call.files.get("icon_file");
            if (icon != null && icon.length > 0) room.icon = "/static/room_icon_" + room.id + ".png";
            broadcast(room, "channelUpdate", me, 0);
            return roomJson(room, call);
        }
    }

    /** GET /room/room/password ?roomid -> {password}, for the host and admins. */
    private Object password(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = manage(call, me);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("password", room.password);
        return m;
    }

    /** GET /room/room/background [?bgid] -> [{roomBg, name, background_img}]. */
    private Object backgrounds(ApiServer.Call call) {
        List<Object> list = new ArrayList<>();
        String[] names = {"星空", "森林", "海洋"};
        for (int i = 0; i < names.length; i++) {
            if (!call.param("bgid").isEmpty() && !call.param("bgid").equals(String.valueOf(i + 1))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("roomBg", i + 1);
            m.put("name", names[i]);
            m.put("background_img", call.absolute("/static/room_bg_" + (i + 1) + ".png"));
            list.add(m);
        }
        return list;
    }

    /**
     * GET /room/mic/action ?roomid&userid&action[&position]: 11/12 ask for a mic / cancel, 23/24 up /
     * down the seat at position, 21/22 open / close its mic, 13/14 and 31/32 the director seat. The
     * host and admins act on other users; the host's seat (the last) is the host's alone.
     */
    private Object micAction(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = room(call);
        int uid = call.requireInt("userid");
        int action = call.requireInt("action");
        synchronized (room) {
            boolean manager = room.role(me) != 0;
            if (uid != me && !manager) throw new ApiServer.ApiException(NO_RIGHT, "没有权限 / not the host or an admin");
            if (!room.online.contains(uid)) throw new ApiServer.ApiException(NOT_IN_ROOM, "不在房间中 / not in the room");
            switch (action) {
                case 11:
                    room.requests.add(uid);
                    broadcast(room, "requestMic", uid, 0);
                    return ok();
                case 12:
                    room.requests.remove(uid);
                    broadcast(room, "downRequest", uid, 0);
                    return ok();
                case 13: case 14: case 31: case 32:
                    broadcast(room, action == 14 ? "upDirector" : action == 13 ? "downDirector"
                            : action == 31 ? "openDirectorMic" : "closeDirectorMic", me, uid);
                    return ok();
                default:
                    break;
            }
            int position = call.requireInt("position");
            if (position < 0 || position >= room.seats.size()) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / no such seat");
            Seat seat = room.seats.get(position);
            switch (action) {
                case 23:
                    if (seat.userid == uid) return ok();
                    if (seat.userid != 0) throw new ApiServer.ApiException(SEAT_TAKEN, "麦位已被占用 / the seat is taken");
                    if (position == room.seats.size() - 1 && uid != room.owner) {
                        throw new ApiServer.ApiException(NO_RIGHT, "房主位只有房主可以上 / the host's seat");
                    }
                    Seat old = room.seatOf(uid);
                    if (old != null) {
                        old.userid = 0;
                        old.status = 0;
                    }
                    seat.userid = uid;
                    seat.status = 0;
                    room.requests.remove(uid);
                    broadcast(room, "upMic", me, uid);
                    return ok();
                case 24:
                    if (seat.userid != uid) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "不在该麦位 / not on this seat");
                    seat.userid = 0;
                    seat.status = 0;
                    broadcast(room, "downMic", me, uid);
                    return ok();
                case 21: case 22:
                    if (seat.userid != uid && !manager) throw new ApiServer.ApiException(NO_RIGHT, "没有权限 / not your seat");
                    seat.status = action == 21 ? 0 : 1;
                    broadcast(room, action == 21 ? "openMic" : "closeMic", me, uid);
                    return ok();
                default:
                    throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / unknown action " + action);
            }
        }
    }

    /** GET /room/disable/action ?roomid&userid&action: 11/12 remove from the room / let back, 21/22 mute / unmute. */
    private Object disableAction(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = manage(call, me);
        int uid = call.requireInt("userid");
        int action = call.requireInt("action");
        synchronized (room) {
            if (room.role(uid) == 1) throw new ApiServer.ApiException(NO_RIGHT, "不能操作房主 / not the host");
            switch (action) {
                case 11:
                    room.kicked.add(uid);
                    broadcast(room, "userGetOut", me, uid);
                    removeUser(room, uid);
                    break;
                case 12:
                    room.kicked.remove(uid);
                    break;
                case 21:
                    room.silenced.add(uid);
                    broadcast(room, "userSilence", me, uid);
                    break;
                case 22:
                    room.silenced.remove(uid);
                    broadcast(room, "userSilenceCancel", me, uid);
                    break;
                default:
                    throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / unknown action " + action);
            }
        }
        return ok();
    }

    /** GET /room/disable/list ?roomid&page&action: 10 removed, 20 muted -> {list}. */
    private Object disableList(ApiServer.Call call) throws ApiServer.ApiException {
        Room room = room(call);
        synchronized (room) {
            List<Object> list = new ArrayList<>();
            for (int u : call.requireInt("action") == 10 ? room.kicked : room.silenced) list.add(user(u));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", list);
            m.put("data", list); // RoomManagePresenter's page: data, pageCount (one page)
            m.put("pageCount", 1);
            return m;
        }
    }

    /** GET /room/adminer/add|delete ?roomid&userid: the host names or drops an admin. */
    private Object admin(ApiServer.Call call, boolean add) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Room room = room(call);
        int uid = call.requireInt("userid");
        synchronized (room) {
            if (room.role(me) != 1) throw new ApiServer.ApiException(NO_RIGHT, "只有房主可以操作 / only the host");
            if (!state.hasUser(uid)) throw new ApiServer.ApiException(ApiServer.USER_NOT_FOUND, "用户不存在 / no such user");
            if (add) room.admins.add(uid); else room.admins.remove(uid);
            broadcast(room, add ? "adminAdd" : "adminDelete", me, uid);
        }
        return ok();
    }

    /** GET /room/adminer/list ?page&roomid -> {list}. */
    private Object adminList(ApiServer.Call call) throws ApiServer.ApiException {
        Room room = room(call);
        synchronized (room) {
            List<Object> list = new ArrayList<>();
            for (int u : room.admins) list.add(user(u));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", list);
            m.put("data", list); // RoomManagePresenter's page: data, pageCount (one page), total
            m.put("pageCount", 1);
            m.put("total", list.size());
            return m;
        }
    }

    // ---- websocket ----

    /** Tells the room's clients: a room message (MessageBean) from user, about receiver (0 none). */
    private void broadcast(Room room, String action, int user, int receiver) {
        JsonObject msg = new JsonObject();
        msg.addProperty("action", action);
        msg.add("user", user(user));
        msg.addProperty("channel", room.id);
        if (receiver != 0) msg.add("receiver", user(receiver));
        JsonObject frame = new JsonObject();
        frame.addProperty("action", "1002");
        frame.addProperty("channel", room.id);
        frame.addProperty("fuid", 0);
        frame.addProperty("msg", msg.toString());
        String text = frame.toString();
        for (Client c : clients) {
            if (c.channels.contains(room.id)) c.socket.send(text);
        }
    }

    /** One websocket connection: answers its requests and relays its messages. */
    private final class Relay extends WebSocketListener {
        private Client client;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            client = new Client(webSocket);
            clients.add(client);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject in;
            try {
                in = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String action = in.has("action") ? in.get("action").getAsString() : "";
            JsonObject reply = new JsonObject();
            reply.addProperty("action", action);
            reply.addProperty("code", 0);
            switch (action) {
                case "3000":
                    client.uid = in.has("uid") ? in.get("uid").getAsInt() : 0;
                    break;
                case "2001":
                case "2002": {
                    String channel = in.get("channel").getAsString();
                    if (action.equals("2001")) client.channels.add(channel); else client.channels.remove(channel);
                    reply.addProperty("channel", channel);
                    break;
                }
                case "1002": {
                    String channel = in.get("channel").getAsString();
                    if (!client.channels.contains(channel)) {
                        reply.addProperty("code", NOT_IN_ROOM);
                        reply.addProperty("error", "not in the channel");
                        break;
                    }
                    JsonObject out = relayFrame(action, in);
                    out.addProperty("channel", channel);
                    for (Client c : clients) if (c.channels.contains(channel)) c.socket.send(out.toString());
                    break;
                }
                case "1001": {
                    int tuid = in.get("tuid").getAsInt();
                    JsonObject out = relayFrame(action, in);
                    out.addProperty("tuid", tuid);
                    for (Client c : clients) if (c.uid == tuid) c.socket.send(out.toString());
                    break;
                }
                case "1003":
                case "1004": {
                    JsonObject out = relayFrame(action, in);
                    for (Client c : clients) c.socket.send(out.toString());
                    break;
                }
                default:
                    reply.addProperty("code", ApiServer.BAD_PARAM);
                    reply.addProperty("error", "unknown action");
            }
            webSocket.send(reply.toString());
        }

        private JsonObject relayFrame(String action, JsonObject in) {
            JsonObject out = new JsonObject();
            out.addProperty("action", action);
            out.addProperty("fuid", client.uid);
            out.add("msg", in.get("msg"));
            return out;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            clients.remove(client);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            clients.remove(client);
        }
    }
}
