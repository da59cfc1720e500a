// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Dress props (avatar frames, category 1; vehicles, category 2): the catalogue, buying with coins
 * (the property "gold") for oneself or a friend, the props each user owns until they expire, and
 * wearing them (the user's avatarbox / vehicle). Also the list of users one follows (the friend
 * picker).
 */
final class PropRoutes {

    static final int NOT_BALANCE = 4003;
    static final int NOT_OWNED = 4010;

    /** One prop on sale; prices are {duration days, coins} pairs. */
    static final class Prop {
        final int propid, category, onlyshow, vip_level;
        final String name;
        final int[][] prices;

        Prop(int propid, int category, String name, int onlyshow, int vipLevel, int[]... prices) {
            this.propid = propid;
            this.category = category;
            this.name = name;
            this.onlyshow = onlyshow;
            this.vip_level = vipLevel;
            this.prices = prices;
        }
    }

    static final List<Prop> CATALOGUE = List.of(
            new Prop(101, 1, "星光头像框", 0, 0, new int[]{7, 100}, new int[]{30, 300}),
            new Prop(102, 1, "贵族头像框", 0, 3),
            new Prop(103, 1, "周年头像框", 1, 0),
            new Prop(201, 2, "跑车", 0, 0, new int[]{7, 500}, new int[]{30, 1500}),
            new Prop(202, 2, "火箭", 0, 5));

    /** Owned props: user id -> prop id -> expiry (epoch millis). */
    private static final Map<Integer, Map<Integer, Long>> OWNED = new HashMap<>();

    private PropRoutes() {}

    static void register(ApiServer server) {
        ServerState state = server.state();
        synchronized (OWNED) {
            OWNED.clear();
        }
        server.route("/sales/prop/list", call -> {
            int category = call.requireInt("category_id");
            List<Object> list = new ArrayList<>();
            for (Prop p : CATALOGUE) if (p.category == category) list.add(json(p, call));
            return Map.of("list", list);
        });
        server.route("/sales/prop", call -> {
            int userId = server.requireLogin(call);
            int category = call.requireInt("category_id");
            List<Object> list = new ArrayList<>();
            for (Integer propid : owned(userId)) {
                if (find(propid).category == category) list.add(Map.of("propid", String.valueOf(propid)));
            }
            return Map.of("list", list);
        });
        server.route("/sales/prop/buy", call -> {
            int userId = server.requireLogin(call);
            Prop prop = find(call.requireInt("propid"));
            int price = call.requireInt("price");
            int duration = call.requireInt("duration");
            int receiver = call.param("rcvuserid").isEmpty() ? userId : call.requireInt("rcvuserid");
            for (ServerState.User u : state.users()) if (u.bestid != 0 && u.bestid == receiver) receiver = u.userid; // a best id, else a user id
            boolean onSale = false;
            for (int[] p : prop == null ? new int[0][] : prop.prices) onSale |= p[0] == duration && p[1] == price;
            if (!onSale) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "该道具不可购买 / not on sale at this price");
            if (!state.hasUser(receiver)) throw new ApiServer.ApiException(ApiServer.USER_NOT_FOUND, "用户不存在 / user does not exist");
            synchronized (state) {
                int gold = state.property(userId, "gold");
                if (gold < price) throw new ApiServer.ApiException(NOT_BALANCE, "余额不足 / balance too low");
                state.setProperty(userId, "gold", gold - price);
            }
            synchronized (OWNED) {
                Map<Integer, Long> props = OWNED.computeIfAbsent(receiver, k -> new LinkedHashMap<>());
                long from = Math.max(System.currentTimeMillis(), props.getOrDefault(prop.propid, 0L));
                props.put(prop.propid, from + TimeUnit.DAYS.toMillis(duration));
            }
            return json(prop, call);
        });
        server.route("/ucenter/userprop/avatarbox", call -> wear(server, call, 1, call.requireInt("propid")));
        server.route("/ucenter/userprop/avatarbox/cancel", call -> wear(server, call, 1, 0));
        server.route("/ucenter/userprop/vehicle", call -> wear(server, call, 2, call.requireInt("propid")));
        server.route("/ucenter/userprop/vehicle/cancel", call -> wear(server, call, 2, 0));
        server.route("/ucenter/user/followlist", call -> {
            List<Object> users = new ArrayList<>();
            for (Integer id : state.following(server.requireLogin(call))) {
                if (state.hasUser(id)) users.add(state.userJson(id));
            }
            return Map.of("users", users);
        });
    }

    /** Puts on an owned, unexpired prop of the category (propid 0 takes it off). */
    private static Object wear(ApiServer server, ApiServer.Call call, int category, int propid) throws ApiServer.ApiException {
        int userId = server.requireLogin(call);
        Prop prop = find(propid);
        if (propid != 0 && (prop == null || prop.category != category || !owned(userId).contains(propid))) {
            throw new ApiServer.ApiException(NOT_OWNED, "未拥有该道具 / prop not owned");
        }
        synchronized (server.state()) {
            ServerState.User user = server.state().user(userId);
            if (category == 1) user.avatarbox = propid; else user.vehicle = propid;
        }
        return Map.of();
    }

    private static List<Integer> owned(int userId) {
        List<Integer> ids = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (OWNED) {
            OWNED.getOrDefault(userId, Map.of()).forEach((id, expiry) -> { if (expiry > now) ids.add(id); });
        }
        return ids;
    }

    private static Prop find(int propid) {
        for (Prop p : CATALOGUE) if (p.propid == propid) return p;
        return null;
    }

    private static Map<String, Object> json(Prop p, ApiServer.Call call) {
        List<Object> prices = new ArrayList<>();
        for (int[] price : p.prices) prices.add(Map.of("duration", price[0], "price", price[1]));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("propid", p.propid);
        m.put("name", p.name);
        m.put("icon", call.absolute("/static/prop_" + p.propid + ".png"));
        m.put("onlyshow", p.onlyshow);
        m.put("vip_level", p.vip_level);
        m.put("pricelist", prices);
        m.put("animation", call.absolute("/anim/prop_" + p.propid + ".zip"));
        return m;
    }
}
