// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's panels: sending gifts (coins, the property "gold", go from the sender; each receiver's
 * share is recorded in ServerState's gift records, which the ranks sum), the coin balance, the room's
 * red packets (coins split into shares, each user grabs once) and the honey game (a round costs
 * coins, its prizes pay coins back). 4003: not enough coins. What the room's other clients see
 * travels as room messages the app sends through RoomRoutes' websocket relay.
 */
@SuppressWarnings("unchecked")
final class RoomPanelRoutes {

    static final int NOT_BALANCE = 4003;
    static final int GIFT_UNKNOWN = 4004;
    static final int BAG_SHORT = 4005;

    private final ApiServer server;

    private RoomPanelRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        RoomPanelRoutes r = new RoomPanelRoutes(server);
        server.route("/sales/coin", call -> Map.of("coin_amount", server.state().property(server.requireLogin(call), "gold")));
        server.route("/sales/gift/send", call -> r.sendGift(call, false, false));
        server.route("/sales/gift/sends", call -> r.sendGift(call, true, false));
        server.route("/sales/gift/package/send", call -> r.sendGift(call, false, true));
        server.route("/sales/gift/package/sends", call -> r.sendGift(call, true, true));
        server.route("/sales/redbag/send", r::sendRedBag);
        server.route("/sales/redbag/list", r::redBags);
        server.route("/sales/redbag/record", r::grabRedBag);
        for (int num : new int[]{1, 10, 30}) server.route("/sales/game/honey/collect/" + num, call -> r.collectHoney(call, num));
        server.route("/sales/game/honey/list", r::honeyPrizes);
    }

    /** Prizes won in the honey game, by room and user, newest last. */
    private final Map<String, List<Map<String, Object>>> honeyPrizes = new LinkedHashMap<>();

    /**
     * GET /sales/game/honey/collect/{num}?bucketid&roomid: num bees at the bucket's catalogue price each; every
     * bee brings one gift of the catalogue back, whose price is paid to the user in coins -> {list:[gift]}.
     */
    private Object collectHoney(ApiServer.Call call, int num) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        int bucketId = call.requireInt("bucketid");
        Integer price = null;
        for (GiftRoutes.Gift g : GiftRoutes.CATALOGUE) if (g.giftid == bucketId && g.category == GiftRoutes.BUCKET) price = g.price;
        if (price == null) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "蜂桶不存在 / no such bucket");
        String room = call.require("roomid");
        pay(self, (long) price * num);
        List<Object> list = new ArrayList<>();
        int won = 0;
        for (int i = 0; i < num; i++) {
            int roll = random.nextInt(100);
            GiftRoutes.Gift gift = GiftRoutes.CATALOGUE.get(roll < 60 ? 0 : roll < 97 ? 1 : 2);
            Map<String, Object> m = GiftRoutes.json(gift, call);
            m.put("nums", 1);
            list.add(m);
            won += gift.price;
        }
        ServerState state = server.state();
        synchronized (state) {
            state.setProperty(self, "gold", state.property(self, "gold") + won);
        }
        synchronized (honeyPrizes) {
            for (Object m : list) honeyPrizes.computeIfAbsent(room + "/" + self, k -> new ArrayList<>()).add((Map<String, Object>) m);
        }
        return Map.of("list", list);
    }

    /** GET /sales/game/honey/list?roomid&pagenum&pagesize -> {list:[gift]}: the user's prizes in the room, newest first. */
    private Object honeyPrizes(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        int page = Math.max(1, call.requireInt("pagenum"));
        int size = Math.max(1, call.requireInt("pagesize"));
        List<Object> list = new ArrayList<>();
        synchronized (honeyPrizes) {
            List<Map<String, Object>> all = honeyPrizes.getOrDefault(call.require("roomid") + "/" + self, List.of());
            for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) list.add(all.get(i));
        }
        return Map.of("list", list);
    }

    /** A room's red packet: its owner, the shares not yet taken, and who took how much. */
    static final class RedBag {
        String id;
        String room;
        int owner;
        final List<Integer> shares = new ArrayList<>();
        final Map<Integer, Integer> taken = new LinkedHashMap<>();
    }

    private final List<RedBag> redBags = new ArrayList<>();
    private final java.util.Random random = new java.util.Random();

    /** GET /sales/redbag/send?roomid&nums&amount: amount coins from the sender, split at random into nums shares of 1 or more. */
    private Object sendRedBag(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        int nums = call.requireInt("nums");
        int amount = call.requireInt("amount");
        if (nums < 1 || amount < nums) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "总金额数需大于红包数 / fewer coins than shares");
        pay(self, amount);
        RedBag bag = new RedBag();
        synchronized (redBags) {
            bag.id = String.valueOf(redBags.size() + 1);
            bag.room = call.require("roomid");
            bag.owner = self;
            int left = amount;
            for (int i = nums; i > 1; i--) {
                int share = 1 + random.nextInt(left - i + 1);
                bag.shares.add(share);
                left -= share;
            }
            bag.shares.add(left);
            redBags.add(bag);
        }
        return null;
    }

    /** GET /sales/redbag/list?roomid -> {list:[{redbag_id, owner_id, owner_name, owner_avatar, start_time_now_diff, redbag_nums}]}, shares left. */
    private Object redBags(ApiServer.Call call) throws ApiServer.ApiException {
        server.requireLogin(call);
        String room = call.require("roomid");
        List<Object> list = new ArrayList<>();
        synchronized (redBags) {
            for (RedBag bag : redBags) {
                if (!bag.room.equals(room) || bag.shares.isEmpty()) continue;
                com.google.gson.JsonObject owner = server.state().userJson(bag.owner);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("redbag_id", bag.id);
                m.put("owner_id", bag.owner);
                m.put("owner_name", owner == null ? "" : owner.get("username").getAsString());
                m.put("owner_avatar", owner == null ? "" : call.absolute(owner.get("avatar_imgurl").getAsString()));
                m.put("start_time_now_diff", -1);
                m.put("redbag_nums", bag.shares.size());
                list.add(m);
            }
        }
        return Map.of("list", list);
    }

    /**
     * GET /sales/redbag/record?roomid&redbag_id: the user takes the next share (its coins go to
     * "gold") -> {coins, redbag_nums left, owner_id, list:[{userid, coins}]}; 4006 taken already,
     * 4007 none left.
     */
    private Object grabRedBag(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        String id = call.require("redbag_id");
        synchronized (redBags) {
            RedBag bag = null;
            for (RedBag b : redBags) if (b.id.equals(id) && b.room.equals(call.require("roomid"))) bag = b;
            if (bag == null) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "红包不存在 / no such red packet");
            if (bag.taken.containsKey(self)) throw new ApiServer.ApiException(4006, "已经抢过了 / taken already");
            if (bag.shares.isEmpty()) throw new ApiServer.ApiException(4007, "红包已抢完 / none left");
            int coins = bag.shares.remove(0);
            bag.taken.put(self, coins);
            ServerState state = server.state();
            synchronized (state) {
                state.setProperty(self, "gold", state.property(self, "gold") + coins);
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : bag.taken.entrySet()) list.add(Map.of("userid", e.getKey(), "coins", e.getValue()));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("coins", coins);
            m.put("redbag_nums", bag.shares.size());
            m.put("owner_id", bag.owner);
            m.put("list", list);
            return m;
        }
    }

    /** Takes cost coins from user (4003 when short). */
    private void pay(int user, long cost) throws ApiServer.ApiException {
        ServerState state = server.state();
        synchronized (state) {
            int gold = state.property(user, "gold");
            if (gold < cost) throw new ApiServer.ApiException(NOT_BALANCE, "余额不足 / balance too low");
            state.setProperty(user, "gold", (int) (gold - cost));
        }
    }

    /**
     * POST /sales/gift/send(s) rid, receiver_ids (comma separated), giftid, num -> the gift sent; each
     * receiver gets num of the gift, paid by the sender; /sales/gift/package/send(s) takes them from the
     * sender's bag instead (4005 too few there).
     */
    private Object sendGift(ApiServer.Call call, boolean random, boolean bag) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        String rid = call.require("rid");
        int giftId = call.requireInt("giftid");
        int num = Math.max(1, call.requireInt("num"));
        GiftRoutes.Gift gift = null;
        for (GiftRoutes.Gift g : GiftRoutes.CATALOGUE) if (g.giftid == giftId) gift = g;
        if (gift == null) throw new ApiServer.ApiException(GIFT_UNKNOWN, "礼物不存在 / no such gift");
        List<Integer> receivers = new ArrayList<>();
        for (String id : call.require("receiver_ids").split(",")) {
            if (id.isBlank()) continue;
            try {
                receivers.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / bad receiver_ids");
            }
        }
        if (receivers.isEmpty()) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / no receivers");
        long each = (long) gift.price * num;
        if (bag) {
            ServerState state = server.state();
            synchronized (state) {
                int left = state.property(self, GiftRoutes.BAG + giftId);
                if (left < num * receivers.size()) throw new ApiServer.ApiException(BAG_SHORT, "背包礼物不足 / too few in the bag");
                state.setProperty(self, GiftRoutes.BAG + giftId, left - num * receivers.size());
            }
        } else {
            pay(self, each * receivers.size());
        }
        for (int to : receivers) server.state().recordGift(self, to, rid, each);
        Map<String, Object> m = GiftRoutes.json(gift, call);
        m.put("nums", num);
        if (!random) return m;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", List.of(m));
        return result;
    }
}
