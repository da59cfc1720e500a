// Local API server (stubs/server): the app's message websocket (AppConfig.WS) and its token endpoints (AppConfig.WSHTTP).
package com.draretec.voice.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * The websocket the app's ClientMessageManager speaks (client.message.lib). Frames are JSON objects whose
 * {@code action} is an EventActions code:
 * <ul>
 * <li>3000 {uid, token}: login; done when uid is the user the socket's handshake token belongs to.</li>
 * <li>2001 / 2002 {channel}: join / leave a room channel.</li>
 * <li>1001 {tuid, msg}: to a user; 1002 {channel, msg}: to everyone in a room channel; 1003 / 1004 {msg}: to
 *     everyone connected. Receivers get {action, fuid, tuid|channel, code:0, msg}; the sender gets {action, code}.</li>
 * </ul>
 * Each request is answered {action, code (0 done), error}. Sending needs a signed-in socket (2007 otherwise).
 * The handshake carries {@code token} from GET /ws/token/user (signed in, accesstoken) or /ws/token/visitor.
 */
final class WsRoutes {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One open socket: its user (0 for a visitor) and the room channels it joined. */
    static final class Client {
        final WebSocket socket;
        final int uid;
        final Set<String> channels = new CopyOnWriteArraySet<>();

        Client(WebSocket socket, int uid) {
            this.socket = socket;
            this.uid = uid;
        }
    }

    /** Socket tokens handed out -> user id (0 visitor). */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Set<Client> clients = new CopyOnWriteArraySet<>();
    private final ApiServer server;

    private WsRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        WsRoutes ws = new WsRoutes(server);
        server.ws = ws;
        // GET /ws/token/user?devid&utype=0 (signed in) -> {token}
        server.route("/ws/token/user", call -> ws.newToken(server.requireLogin(call)));
        // GET /ws/token/visitor?devid&utype=1 -> {token}
        server.route("/ws/token/visitor", call -> ws.newToken(0));
        // GET /ws?token (websocket upgrade)
        server.route("/ws", call -> {
            Integer uid = ws.tokens.get(call.param("token"));
            return new MockResponse().withWebSocketUpgrade(ws.listener(uid == null ? 0 : uid));
        });
    }

    private Map<String, Object> newToken(int uid) {
        String token = "ws-" + UUID.randomUUID();
        tokens.put(token, uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        return data;
    }

    /** Users with an open socket. */
    boolean isConnected(int uid) {
        for (Client c : clients) {
            if (c.uid == uid) return true;
        }
        return false;
    }

    /** Delivers msg (a MessageBean as JSON) from fuid with the given action: 1001 to tuid, 1002 to channel, 1003/1004 to all. */
    int deliver(String action, int fuid, int tuid, String channel, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("action", action);
        out.addProperty("code", 0);
        out.addProperty("fuid", fuid);
        if ("1001".equals(action)) out.addProperty("tuid", tuid);
        if ("1002".equals(action)) out.addProperty("channel", channel);
        out.addProperty("msg", msg);
        String text = GSON.toJson(out);
        int n = 0;
        for (Client c : clients) {
            boolean to = "1001".equals(action) ? c.uid == tuid
                    : "1002".equals(action) ? c.channels.contains(channel)
                    : true;
            if (to && c.socket.send(text)) n++;
        }
        System.out.println("[WS] " + action + " from " + fuid + " delivered to " + n);
        return n;
    }

    private WebSocketListener listener(int uid) {
        return new WebSocketListener() {
            private Client client;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                client = new Client(webSocket, uid);
                clients.add(client);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send(GSON.toJson(handle(client, text)));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                clients.remove(client);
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
        };
    }

    /** The answer to one request frame. */
    private Map<String, Object> handle(Client client, String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        JsonObject frame;
        try {
            frame = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            answer.put("action", "");
            return error(answer, ApiServer.BAD_PARAM, "not a frame");
        }
        String action = string(frame, "action");
        answer.put("action", action);
        String channel = string(frame, "channel");
        switch (action) {
            case "3000":
                if (client.uid == 0 || intOf(frame, "uid") != client.uid) {
                    return error(answer, ApiServer.NOT_LOGGED_IN, "未登录 / not logged in");
                }
                break;
            case "2001":
            case "2002":
                if (channel.isEmpty()) return error(answer, ApiServer.BAD_PARAM, "channel missing");
                answer.put("channel", channel);
                if ("2001".equals(action)) client.channels.add(channel); else client.channels.remove(channel);
                break;
            case "1001":
            case "1002":
            case "1003":
            case "1004":
                if (client.uid == 0) return error(answer, ApiServer.NOT_LOGGED_IN, "未登录 / not logged in");
                String msg = string(frame, "msg");
                if (msg.isEmpty()) return error(answer, ApiServer.BAD_PARAM, "msg missing");
                if ("1002".equals(action) && channel.isEmpty()) return error(answer, ApiServer.BAD_PARAM, "channel missing");
                deliver(action, client.uid, intOf(frame, "tuid"), channel, msg);
                break;
            default:
                return error(answer, ApiServer.BAD_PARAM, "unknown action " + action);
        }
        answer.put("code", ApiServer.OK);
        return answer;
    }

    private static Map<String, Object> error(Map<String, Object> answer, int code, String error) {
        answer.put("code", code);
        answer.put("error", error);
        return answer;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intOf(JsonObject o, String name) {
        try {
            return Integer.parseInt(string(o, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
