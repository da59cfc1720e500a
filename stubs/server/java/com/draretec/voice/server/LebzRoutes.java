// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

/**
 * The game centre (com.le.lebz), which the app opens with a ticket from its own API:
 * <ul>
 * <li>/ucenter/lebz/ticket (app API, signed in): the user's game ticket, lebzuserid and userid.</li>
 * <li>The game backend at the ServerConstant paths, answering {"code":200,"message","data"} (200 is
 * success there): login by the ticket (oauthRegAndLoginByAccesstoken) with the app user's profile,
 * logout and refreshTicket, the app config and params, and orders: OrderCreated makes an unpaid
 * order of the ticket's user, CheckStatus answers 60004 while it is unpaid, PaymentCancel cancels
 * it. Requests name the user by the header "ticket".</li>
 * <li>/lebz/game.html, the game page, which calls the app's bridge.</li>
 * <li>The pomelo server at "/" (websocket, pomelo packages): handshake, heartbeats, and the route
 * connector.entryHandler.enter, which puts the connection in a room and answers who is online.</li>
 * </ul>
 */
final class LebzRoutes {

    static final int OK = 200;
    static final int TICKET_INVALID = 401;
    static final int PARAM_FAILURE = 10016;
    static final int ORDER_UNKNOWN = 60003;
    static final int ORDER_UNPAID = 60004;
    private static final Gson GSON = new Gson();

    private final ApiServer server;
    /** Game ticket -> app userid, for tickets issued and not logged out. */
    private final Map<String, Integer> tickets = new LinkedHashMap<>();
    /** Order id -> order. */
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Pomelo room -> connections in it. */
    private final Map<String, Set<WebSocket>> rooms = new LinkedHashMap<>();

    static final class Order {
        final String id;
        final int userid;
        final String packageId;
        String status = "unpaid";

        Order(String id, int userid, String packageId) {
            this.id = id;
            this.userid = userid;
            this.packageId = packageId;
        }
    }

    private LebzRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        LebzRoutes r = new LebzRoutes(server);
        server.route("/ucenter/lebz/ticket", r::ticket);
        server.route("/frontend/user/oauthRegAndLoginByAccesstoken", r::login);
        server.route("/frontend/user/logout", r::logout);
        server.route("/frontend/user/refreshTicket", r::refreshTicket);
        server.route("/frontend/AppConfig", call -> game(OK, "", Map.of("app_id", "5")));
        server.route("/control/params", call -> game(OK, "", Map.of()));
        server.route("/backend/sysUser/TestGetAccessTokenList", r::ticketList);
        server.route("/Frontend/Payment/OrderCreated", r::orderCreated);
        server.route("/Frontend/Payment/CheckStatus", r::checkStatus);
        server.route("/Frontend/Payment/PaymentCancel", r::paymentCancel);
        server.route("/lebz/game.html", call -> page("game"));
        server.route("/", call -> new MockResponse().withWebSocketUpgrade(r.pomelo()));
    }

    // ---- the app's API ----

    private Object ticket(ApiServer.Call call) throws ApiServer.ApiException {
        int userId = server.requireLogin(call);
        String ticket = "lbz-" + UUID.randomUUID();
        synchronized (tickets) {
            tickets.put(ticket, userId);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ticket", ticket);
        data.put("lebzuserid", String.valueOf(lebzUid(userId)));
        data.put("userid", String.valueOf(userId));
        return data;
    }

    private static int lebzUid(int userId) {
        return 500000 + userId;
    }

    // ---- the game backend ----

    private static MockResponse game(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(m));
    }

    private Integer userOf(String ticket) {
        synchronized (tickets) {
            return ticket == null ? null : tickets.get(ticket);
        }
    }

    /** access_token: a ticket from /ucenter/lebz/ticket -> the user's profile and that ticket. */
    private Object login(ApiServer.Call call) {
        String ticket = call.param("access_token");
        Integer userId = userOf(ticket);
        if (userId == null) return game(TICKET_INVALID, "ticket invalid", null);
        ServerState.User u = server.state().user(userId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", String.valueOf(lebzUid(userId)));
        data.put("status", "1");
        data.put("username", String.valueOf(userId));
        data.put("nickname", u == null ? "" : u.username);
        data.put("mobile", "");
        data.put("email", "");
        data.put("picture", u == null ? "" : call.absolute(u.avatar_imgurl));
        data.put("regist_from", "draretec");
        data.put("ticket", ticket);
        return game(OK, "", data);
    }

    private Object logout(ApiServer.Call call) {
        String ticket = call.param("ticket");
        synchronized (tickets) {
            if (tickets.remove(ticket) == null) return game(TICKET_INVALID, "ticket invalid", null);
        }
        return game(OK, "", null);
    }

    /** Header ticket -> a new ticket for the same user; the old one ends. */
    private Object refreshTicket(ApiServer.Call call) {
        String old = call.request.getHeader("ticket");
        synchronized (tickets) {
            Integer userId = old == null ? null : tickets.remove(old);
            if (userId == null) return game(TICKET_INVALID, "ticket invalid", null);
            String ticket = "lbz-" + UUID.randomUUID();
            tickets.put(ticket, userId);
            return game(OK, "", Map.of("ticket", ticket));
        }
    }

    private Object ticketList(ApiServer.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (tickets) {
            for (Map.Entry<String, Integer> e : tickets.entrySet()) data.put(String.valueOf(e.getValue()), e.getKey());
        }
        return game(OK, "", data);
    }

    /** payment-type, package-id (header ticket) -> an unpaid order: leorder, payinfo and WeChat's fields. */
    private Object orderCreated(ApiServer.Call call) {
        Integer userId = userOf(call.request.getHeader("ticket"));
        if (userId == null) return game(TICKET_INVALID, "ticket invalid", null);
        String packageId = call.param("package-id");
        if (packageId.isEmpty()) return game(PARAM_FAILURE, "package-id missing", null);
        Order order;
        synchronized (orders) {
            order = new Order("LO" + (orders.size() + 1), userId, packageId);
            orders.put(order.id, order);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("leorder", order.id);
        // This string has the form of an Alipay order string but carries no sign, unlike Alipay's
        // own. The amount is always 6.00, whatever the package-id.
        data.put("payinfo", "out_trade_no=" + order.id + "&subject=" + packageId + "&total_amount=6.00");
        data.put("appid", "wx0000000000000000");
        data.put("partnerid", "0000000000");
        data.put("prepayid", "prepay-" + order.id);
        data.put("package", "Sign=WXPay");
        data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat Pay's PayReq sign is a hash of the sorted fields with the merchant key. This
        // fixed text would fail that check, so the fields are usable only by code that does not
        // send them on to WeChat.
        data.put("sign", "unsigned");
        return game(OK, "", data);
    }

    private Object checkStatus(ApiServer.Call call) {
        Order order;
        synchronized (orders) {
            order = orders.get(call.param("order-id"));
        }
        if (order == null) return game(ORDER_UNKNOWN, "order unknown", null);
        if (!"paid".equals(order.status)) return game(ORDER_UNPAID, "order " + order.status, Map.of("status", order.status));
        return game(OK, "", Map.of("status", order.status));
    }

    private Object paymentCancel(ApiServer.Call call) {
        synchronized (orders) {
            Order order = orders.get(call.param("order-id"));
            if (order == null) return game(ORDER_UNKNOWN, "order unknown", null);
            if ("unpaid".equals(order.status)) order.status = "cancelled";
            return game(OK, "", Map.of("status", order.status));
        }
    }

    /** The order's status ("unpaid", "cancelled"), or null when unknown. */
    String orderStatus(String orderId) {
        synchronized (orders) {
            Order order = orders.get(orderId);
            return order == null ? null : order.status;
        }
    }

    private static MockResponse page(String name) {
        try (InputStream in = LebzRoutes.class.getResourceAsStream("lebz/" + name + ".html")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- pomelo ----

    private static final int HANDSHAKE = 1, HEARTBEAT = 3, DATA = 4;

    private WebSocketListener pomelo() {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                byte[] p = bytes.toByteArray();
                // Only the first package of each websocket message is read, and bytes after its
                // body are dropped. Pomelo's protocol lets one message carry several packages back
                // to back, and its own decoder handles each of them in turn.
                int len = ((p[1] & 0xFF) << 16) | ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
                byte[] body = new byte[len];
                System.arraycopy(p, 4, body, 0, len);
                switch (p[0]) {
                    case HANDSHAKE:
                        send(socket, HANDSHAKE, "{\"code\":200,\"sys\":{\"heartbeat\":10}}".getBytes(StandardCharsets.UTF_8));
                        break;
                    case HEARTBEAT:
                        send(socket, HEARTBEAT, new byte[0]);
                        break;
                    case DATA:
                        request(socket, body);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                leave(socket);
                socket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, okhttp3.Response response) {
                leave(socket);
            }
        };
    }

    private void leave(WebSocket socket) {
        synchronized (rooms) {
            for (Set<WebSocket> members : rooms.values()) members.remove(socket);
        }
    }

    /** A request message: flag, id (varint), route (length byte + text), JSON body. */
    private void request(WebSocket socket, byte[] m) {
        // The flag byte at m[0] is never read. In pomelo, a notify message carries no id and gets
        // no answer, and a compressed route is a two-byte code instead of a length and text. Here
        // every data message is parsed as a request with an id and a plain route, and it is always
        // answered.
        int i = 1, id = 0, shift = 0, b;
        do {
            b = m[i++] & 0xFF;
            id |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        int routeLen = m[i++] & 0xFF;
        String route = new String(m, i, routeLen, StandardCharsets.UTF_8);
        i += routeLen;
        JsonObject msg = GSON.fromJson(new String(m, i, m.length - i, StandardCharsets.UTF_8), JsonObject.class);
        Map<String, Object> answer = new LinkedHashMap<>();
        if ("connector.entryHandler.enter".equals(route)) {
            String room = msg != null && msg.has("room") ? msg.get("room").getAsString() : "lobby";
            int online;
            synchronized (rooms) {
                Set<WebSocket> members = rooms.computeIfAbsent(room, k -> new LinkedHashSet<>());
                members.add(socket);
                online = members.size();
            }
            answer.put("code", 200);
            answer.put("room", room);
            answer.put("online", online);
        } else {
            answer.put("code", 404);
            answer.put("error", "no route " + route);
        }
        byte[] bodyBytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        List<Byte> out = new ArrayList<>();
        out.add((byte) (2 << 1));
        int v = id;
        do {
            int low = v & 0x7F;
            v >>>= 7;
            out.add((byte) (v != 0 ? low | 0x80 : low));
        } while (v != 0);
        byte[] msgBytes = new byte[out.size() + bodyBytes.length];
        for (int k = 0; k < out.size(); k++) msgBytes[k] = out.get(k);
        System.arraycopy(bodyBytes, 0, msgBytes, out.size(), bodyBytes.length);
        send(socket, DATA, msgBytes);
    }

    private static void send(WebSocket socket, int type, byte[] body) {
        byte[] p = new byte[4 + body.length];
        p[0] = (byte) type;
        p[1] = (byte) (body.length >> 16);
        p[2] = (byte) (body.length >> 8);
        p[3] = (byte) body.length;
        System.arraycopy(body, 0, p, 4, body.length);
        socket.send(ByteString.of(p));
    }

    /** Connections in the pomelo room. */
    int online(String room) {
        synchronized (rooms) {
            Set<WebSocket> members = rooms.get(room);
            return members == null ? 0 : members.size();
        }
    }
}
