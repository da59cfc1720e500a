// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The danmaku (bullet comments): the kinds on offer, and sending one, which costs the kind's price
 * in coins ("gold"; 4003 too few) and reaches every connected client as a site-wide message
 * (sendGlobalDanmaku, a 1003 frame on RoomRoutes' websocket relay, sent in the sender's name).
 */
final class DanmakuRoutes {

    /** id, name, price, vip_level, danmu_style (the message type DanmakuView draws). */
    static final Object[][] KINDS = {{1, "普通弹幕", 10, 0, 11}, {2, "贵族弹幕", 100, 1, 13}};

    private final ApiServer server;
    private final OkHttpClient http = new OkHttpClient();

    private DanmakuRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        DanmakuRoutes r = new DanmakuRoutes(server);
        server.route("/room/danmaku/list", call -> r.list());
        server.route("/room/danmaku/send", r::send);
    }

    private Object list() {
        List<Object> list = new ArrayList<>();
        for (Object[] k : KINDS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("danmu_id", k[0]);
            m.put("name", k[1]);
            m.put("price", k[2]);
            m.put("vip_level", k[3]);
            m.put("danmu_style", k[4]);
            list.add(m);
        }
        return Map.of("list", list);
    }

    /** GET /room/danmaku/send?userid&danmakuid&roomid&word: the kind's price from the sender, then told to all. */
    private Object send(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        int id = call.requireInt("danmakuid");
        String room = call.require("roomid");
        String word = call.require("word");
        Object[] kind = null;
        for (Object[] k : KINDS) if ((int) k[0] == id) kind = k;
        if (kind == null) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "弹幕不存在 / no such danmaku");
        ServerState state = server.state();
        synchronized (state) {
            int gold = state.property(self, "gold");
            if (gold < (int) kind[2]) throw new ApiServer.ApiException(RoomPanelRoutes.NOT_BALANCE, "余额不足 / balance too low");
            state.setProperty(self, "gold", gold - (int) kind[2]);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", word);
        msg.addProperty("type", (int) kind[4]);
        JsonObject message = new JsonObject();
        message.addProperty("action", "sendGlobalDanmaku");
        message.add("user", state.userJson(self));
        message.add("msg", msg);
        message.addProperty("channel", room);
        tellAll(self, message.toString());
        return null;
    }

    /** Sends the message to every client of the relay as a 1003 frame from user. */
    private void tellAll(int user, String message) {
        JsonObject login = new JsonObject();
        login.addProperty("action", "3000");
        login.addProperty("uid", user);
        JsonObject frame = new JsonObject();
        frame.addProperty("action", "1003");
        frame.addProperty("msg", message);
        http.newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + server.port() + "/ws").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(login.toString());
                webSocket.send(frame.toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (text.contains("\"1003\"")) webSocket.close(1000, null);
            }
        });
    }
}
