// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet: balances (coins are the property "gold", shine the property "shine"), the coin and
 * shine income and outcome records, the top-up packages, top-up orders and integral packages.
 *
 * <p>A top-up (/sales/charge/recharge) only creates an unpaid order for the LePay cashier; no
 * request can pay it. Only a test's own call of {@link #markPaid} pays an order: it adds the
 * package's coins (and the first-top-up bonus, once) to "gold" and records the income.
 */
public final class WalletRoutes {

    static final int BALANCE_FAILED = 4002;
    static final int NOT_BALANCE = 4004;
    static final int NO_PACKAGE = 4007;
    /** The app reads this code on a record list as "no records". */
    static final int EMPTY = 10020000;

    /** Top-up packages: {id, coins, price in fen, first bonus, normal bonus}. */
    static final int[][] PACKAGES = {
            {1, 60, 600, 60, 0}, {2, 300, 3000, 0, 10}, {3, 980, 9800, 0, 50},
            {4, 1980, 19800, 0, 0}, {5, 5180, 51800, 0, 300}, {6, 9980, 99800, 0, 800}};
    /** Integral packages: {id, integral, coins}. */
    static final int[][] INTEGRAL = {{1, 10, 100}, {2, 50, 450}};

    public static final class Order {
        public final String outTradeNo;
        final int userId, packageId, payMode, thirdPayMode;
        final String roomId;
        boolean paid;

        Order(String outTradeNo, int userId, int packageId, int payMode, int thirdPayMode, String roomId) {
            this.outTradeNo = outTradeNo;
            this.userId = userId;
            this.packageId = packageId;
            this.payMode = payMode;
            this.thirdPayMode = thirdPayMode;
            this.roomId = roomId;
        }
    }

    /** Orders by out_trade_no, in creation order. */
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    /** Records by user id; each {kind "coin"/"shine", direction "income"/"outcome", title, amount, time}. */
    private static final Map<Integer, List<Object[]>> RECORDS = new HashMap<>();
    private static int nextOrder = 1;

    private WalletRoutes() {}

    static void register(ApiServer server) {
        ServerState state = server.state();
        synchronized (ORDERS) {
            ORDERS.clear();
            RECORDS.clear();
            nextOrder = 1;
        }
        server.route("/sales/wallet", call -> {
            int userId = server.requireLogin(call);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("coin_amount", String.valueOf(state.property(userId, "gold")));
            m.put("shine_amount", String.valueOf(state.property(userId, "shine")));
            return m;
        });
        server.route("/sales/wallet/shine/incomesum", call -> {
            int userId = server.requireLogin(call);
            return Map.of("shine", state.property(userId, "shine"));
        });
        for (String kind : new String[]{"coin", "shine"}) {
            for (String direction : new String[]{"income", "outcome"}) {
                server.route("/sales/wallet/" + kind + "/" + direction, call -> records(server, call, kind, direction));
            }
        }
        server.route("/sales/charge/list", call -> {
            server.requireLogin(call);
            List<Object> list = new ArrayList<>();
            for (int[] p : PACKAGES) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", p[0]);
                m.put("coin", p[1]);
                m.put("price", String.valueOf(p[2] / 100));
                m.put("first_give_coin", p[3]);
                m.put("normal_give_coin", p[4]);
                list.add(m);
            }
            return Map.of("list", list);
        });
        server.route("/sales/charge/images", call -> Map.of("list", List.of()));
        server.route("/sales/charge/recharge", call -> {
            int userId = server.requireLogin(call);
            int[] p = pack(call.requireInt("package_id"));
            if (p == null) throw new ApiServer.ApiException(NO_PACKAGE, "支付套餐不存在 / no such package");
            Order order;
            synchronized (ORDERS) {
                String no = String.format("SY%08d", nextOrder++);
                order = new Order(no, userId, p[0], call.requireInt("pay_mode"), call.requireInt("third_pay_mode"),
                        call.param("room_id"));
                ORDERS.put(no, order);
            }
            return orderJson(state, order, p);
        });
        server.route("/sales/integral/list", call -> {
            server.requireLogin(call);
            List<Object> list = new ArrayList<>();
            for (int[] p : INTEGRAL) list.add(Map.of("id", p[0], "integral", p[1], "coin", p[2]));
            return Map.of("list", list);
        });
        server.route("/sales/integral/buy", call -> {
            int userId = server.requireLogin(call);
            int id = call.requireInt("id");
            int[] p = null;
            for (int[] i : INTEGRAL) if (i[0] == id) p = i;
            if (p == null) throw new ApiServer.ApiException(NO_PACKAGE, "支付套餐不存在 / no such package");
            synchronized (state) {
                int gold = state.property(userId, "gold");
                if (gold < p[2]) throw new ApiServer.ApiException(NOT_BALANCE, "余额不足 / balance too low");
                state.setProperty(userId, "gold", gold - p[2]);
                state.setProperty(userId, "integral", state.property(userId, "integral") + p[1]);
            }
            record(userId, "coin", "outcome", "兑换" + p[1] + "积分", p[2]);
            return Map.of();
        });
    }

    /**
     * Pays an order (tests only; no request reaches this): the package's coins, and its first-top-up
     * bonus when the user has no paid order yet, go to "gold". False when unknown or already paid.
     */
    public static boolean markPaid(ApiServer server, String outTradeNo) {
        Order order;
        boolean first = true;
        synchronized (ORDERS) {
            order = ORDERS.get(outTradeNo);
            if (order == null || order.paid) return false;
            for (Order o : ORDERS.values()) if (o.paid && o.userId == order.userId) first = false;
            order.paid = true;
        }
        int[] p = pack(order.packageId);
        int coins = p[1] + (first ? p[3] : p[4]);
        ServerState state = server.state();
        synchronized (state) {
            state.setProperty(order.userId, "gold", state.property(order.userId, "gold") + coins);
        }
        record(order.userId, "coin", "income", "充值" + p[1] + "鞋币", coins);
        return true;
    }

    /** The orders made so far, oldest first. */
    public static List<Order> orders() {
        synchronized (ORDERS) {
            return new ArrayList<>(ORDERS.values());
        }
    }

    private static Object records(ApiServer server, ApiServer.Call call, String kind, String direction) throws ApiServer.ApiException {
        int userId = server.requireLogin(call);
        int page = Math.max(1, call.requireInt("pagenum"));
        int size = Math.max(1, call.requireInt("pagesize"));
        List<Object> all = new ArrayList<>();
        synchronized (ORDERS) {
            List<Object[]> mine = RECORDS.getOrDefault(userId, List.of());
            for (int i = mine.size() - 1; i >= 0; i--) {
                Object[] r = mine.get(i);
                if (r[0].equals(kind) && r[1].equals(direction)) {
                    all.add(Map.of("title", r[2], "amount", r[3], "create_time", r[4]));
                }
            }
        }
        if (all.isEmpty()) throw new ApiServer.ApiException(EMPTY, "暂无记录 / no records");
        int from = Math.min(all.size(), (page - 1) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalpage", (all.size() + size - 1) / size);
        m.put("list", all.subList(from, Math.min(all.size(), from + size)));
        return m;
    }

    private static void record(int userId, String kind, String direction, String title, int amount) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        synchronized (ORDERS) {
            RECORDS.computeIfAbsent(userId, k -> new ArrayList<>()).add(new Object[]{kind, direction, title, amount, time});
        }
    }

    private static int[] pack(int id) {
        for (int[] p : PACKAGES) if (p[0] == id) return p;
        return null;
    }

    /** The order in the LePay cashier's terms (OrderResultBean); its sign is the server's, not a secret. */
    private static Map<String, Object> orderJson(ServerState state, Order order, int[] p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(order.userId));
        m.put("user_name", String.valueOf(order.userId));
        m.put("version", "2.0");
        m.put("service", "lepay.app.api.show.cashier");
        m.put("merchant_business_id", "1");
        m.put("notify_url", "http://127.0.0.1/sales/charge/notify");
        m.put("call_back_url", "http://127.0.0.1/sales/charge/callback");
        m.put("merchant_no", order.outTradeNo);
        m.put("out_trade_no", order.outTradeNo);
        m.put("price", String.format("%d.%02d", p[2] / 100, p[2] % 100));
        m.put("currency", "RMB");
        m.put("pay_expire", "21600");
        m.put("product_id", String.valueOf(p[0]));
        m.put("product_name", p[1] + "鞋币");
        m.put("isContinuousmonth", "0");
        m.put("product_desc", p[1] + "鞋币");
        m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        m.put("key_index", "1");
        m.put("input_charset", "UTF-8");
        m.put("app_id", "1");
        m.put("ip", "127.0.0.1");
        m.put("sign", Integer.toHexString(order.outTradeNo.hashCode()));
        m.put("sign_type", "MD5");
        m.put("product_url", "");
        m.put("is_quick", "0");
        return m;
    }
}
