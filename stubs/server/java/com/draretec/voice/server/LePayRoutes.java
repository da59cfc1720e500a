// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the LePay payment backend (a billing service), under /lepay (the app's asset
 * lepay_config.properties points the SDK's CN host here). It serves the cashier's requests from
 * the top-up orders the app's server made (WalletRoutes): the cashier of an order, direct pay in a
 * channel, the other channels' pay requests and the payment state. No channel pays: every
 * payment is created unpaid and stays so (its state answers 2005, "not paid yet"); an order counts
 * as paid only after a test's own WalletRoutes.markPaid. Answers are LePay's
 * {code, errorcode, msg, data}; an unknown order is errorcode 1001, a wrong sign 1002.
 *
 * <p>Also the report server of the SDK's tracker (Agnes), on TCP port 8867 (the app's setting
 * agnes.report): each frame is a type code, the hardware type, the extra tag, a big-endian length
 * and that many bytes of protobuf; it answers each frame with the byte 0 and keeps it.
 */
public final class LePayRoutes {
    static final String PREFIX = "/lepay";
    static final int NO_ORDER = 1001;
    static final int BAD_SIGN = 1002;
    static final int NOT_PAID = 2005;

    private static final Gson GSON = new Gson();
    /** Payments by lepay_payment_no: {out_trade_no, channel_id}, in creation order. */
    private static final Map<String, String[]> PAYMENTS = new LinkedHashMap<>();

    static final int TRACKER_PORT = 8867;
    /** The tracker frames received since the port opened (the tracker is one per process): {type code, body}. */
    private static final List<Object[]> FRAMES = new ArrayList<>();
    private static ServerSocket trackerSocket;

    private LePayRoutes() {}

    static void register(ApiServer server) {
        synchronized (PAYMENTS) {
            PAYMENTS.clear();
        }
        startTracker();
        server.route(PREFIX + "/app/showcashier", LePayRoutes::showCashier);
        server.route(PREFIX + "/app/paytype", call -> answer(0, 0, "", Map.of("paylist", payList())));
        for (String ch : new String[]{"8", "24"}) {
            server.route(PREFIX + "/directpay/app/" + ch, call -> directPay(call, ch));
        }
        for (String ch : new String[]{"8", "24", "46", "47"}) {
            server.route(PREFIX + "/pay/app/" + ch, call -> pay(call, ch));
        }
        server.route(PREFIX + "/pay/getcontract/56", call -> pay(call, "56"));
        server.route(PREFIX + "/quick/pay", call -> pay(call, call.param("channel_id")));
        server.route(PREFIX + "/mobilepay/showcontent", call -> pay(call, call.param("channel_id")));
        server.route(PREFIX + "/pay/app/querystat", LePayRoutes::queryState);
    }

    /** The payments the cashier created so far, as "out_trade_no channel_id", oldest first (for tests). */
    public static List<String> payments() {
        List<String> ret = new ArrayList<>();
        synchronized (PAYMENTS) {
            for (String[] p : PAYMENTS.values()) ret.add(p[0] + " " + p[1]);
        }
        return ret;
    }

    /** The type codes of the tracker frames received so far, oldest first (for tests). */
    public static List<Integer> trackerFrames() {
        List<Integer> ret = new ArrayList<>();
        synchronized (FRAMES) {
            for (Object[] f : FRAMES) ret.add((Integer) f[0]);
        }
        return ret;
    }

    /** Listens once per process (a daemon thread); a port already taken leaves the tracker unanswered. */
    private static synchronized void startTracker() {
        if (trackerSocket != null) return;
        try {
            trackerSocket = new ServerSocket(TRACKER_PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            System.out.println("[TRACKER] port " + TRACKER_PORT + ": " + e);
            return;
        }
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = trackerSocket.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    int type = in.readUnsignedByte();
                    in.readUnsignedByte(); // hardware type
                    in.readUnsignedByte(); // extra tag
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    synchronized (FRAMES) {
                        FRAMES.add(new Object[]{type, body});
                    }
                    System.out.println("[TRACKER] frame type " + type + ", " + body.length + " bytes");
                    s.getOutputStream().write(0);
                    s.getOutputStream().flush();
                } catch (IOException e) {
                    System.out.println("[TRACKER] " + e);
                }
            }
        }, "tracker-port");
        t.setDaemon(true);
        t.start();
    }

    private static MockResponse answer(int code, int errorcode, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("errorcode", errorcode);
        m.put("msg", msg);
        m.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(m));
    }

    private static MockResponse error(int errorcode, String msg) {
        return answer(1, errorcode, msg, null);
    }

    private static WalletRoutes.Order order(String outTradeNo) {
        for (WalletRoutes.Order o : WalletRoutes.orders()) if (o.outTradeNo.equals(outTradeNo)) return o;
        return null;
    }

    /** The order named by out_trade_no (the trade text) or by lepay_order_no ("LP" + out_trade_no). */
    private static WalletRoutes.Order order(ApiServer.Call call) {
        String no = call.param("out_trade_no");
        if (no.isEmpty() && call.param("lepay_order_no").startsWith("LP")) no = call.param("lepay_order_no").substring(2);
        return order(no);
    }

    private static String price(WalletRoutes.Order order) {
        for (int[] p : WalletRoutes.PACKAGES) {
            if (p[0] == order.packageId) return String.format("%d.%02d", p[2] / 100, p[2] % 100);
        }
        return "0.00";
    }

    /** The trade text's sign must be the one the app's server gave the order. */
    private static boolean signOk(ApiServer.Call call, WalletRoutes.Order order) {
        return call.param("sign").equals(Integer.toHexString(order.outTradeNo.hashCode()));
    }

    private static List<Map<String, Object>> payList() {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(Map.of("channel_id", "8", "pay_type", "1", "name", "支付宝", "desc", "支付宝安全支付", "display", "1"));
        list.add(Map.of("channel_id", "24", "pay_type", "2", "name", "微信支付", "desc", "微信安全支付", "display", "1"));
        return list;
    }

    private static Object showCashier(ApiServer.Call call) {
        WalletRoutes.Order order = order(call);
        if (order == null) return error(NO_ORDER, "订单不存在");
        if (!signOk(call, order)) return error(BAD_SIGN, "签名错误");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lepay_order_no", "LP" + order.outTradeNo);
        m.put("merchant_business_id", "1");
        m.put("merchant_no", order.outTradeNo);
        m.put("price", price(order));
        m.put("currency", "RMB");
        m.put("sign", Integer.toHexString(order.outTradeNo.hashCode()));
        m.put("orderstatus", order.paid ? "1" : "0");
        m.put("paylist", payList());
        return answer(0, 0, "", m);
    }

    private static String newPayment(WalletRoutes.Order order, String channel) {
        synchronized (PAYMENTS) {
            String no = "PAY" + (PAYMENTS.size() + 1);
            PAYMENTS.put(no, new String[]{order.outTradeNo, channel});
            System.out.println("[LEPAY] payment " + no + " for " + order.outTradeNo + " in channel " + channel + ": unpaid");
            return no;
        }
    }

    /** The pay content a channel's SDK would get: WeChat's PayReq fields, or Alipay's order string. */
    private static String content(WalletRoutes.Order order, String channel, String paymentNo) {
        if ("24".equals(channel)) {
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appid", "wx0000000000000000");
            wx.put("partnerid", "1");
            wx.put("prepayid", paymentNo);
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", paymentNo);
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign here is only the hex hashCode of the payment number. WeChat Pay's own
            // PayReq sign is a hash of all the sorted fields together with the merchant key, and
            // WeChat's servers check it, so this value would not pass that check.
            wx.put("sign", Integer.toHexString(paymentNo.hashCode()));
            return GSON.toJson(wx);
        }
        // Alipay's order string for its app SDK also carries the merchant and notify fields and a
        // sign over them. This one has only three fields and no sign, so only code that reads the
        // string itself can use it; Alipay's SDK cannot.
        return "out_trade_no=" + paymentNo + "&subject=" + order.outTradeNo + "&total_fee=" + price(order);
    }

    private static Object directPay(ApiServer.Call call, String channel) {
        WalletRoutes.Order order = order(call);
        if (order == null) return error(NO_ORDER, "订单不存在");
        if (!signOk(call, order)) return error(BAD_SIGN, "签名错误");
        String paymentNo = newPayment(order, channel);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("price", Double.parseDouble(price(order)));
        m.put("lepay_payment_no", paymentNo);
        m.put("content", URLEncoder.encode(content(order, channel, paymentNo), StandardCharsets.UTF_8));
        return answer(0, 0, "", m);
    }

    private static Object pay(ApiServer.Call call, String channel) {
        WalletRoutes.Order order = order(call);
        if (order == null) return error(NO_ORDER, "订单不存在");
        String paymentNo = newPayment(order, channel);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lepay_payment_no", paymentNo);
        m.put("lepay_order_no", "LP" + order.outTradeNo);
        m.put("content", URLEncoder.encode(content(order, channel, paymentNo), StandardCharsets.UTF_8));
        return answer(0, 0, "", m);
    }

    private static Object queryState(ApiServer.Call call) {
        String[] payment;
        synchronized (PAYMENTS) {
            payment = PAYMENTS.get(call.param("lepay_payment_no"));
        }
        WalletRoutes.Order order = payment != null ? order(payment[0]) : order(call);
        if (order == null) return error(NO_ORDER, "订单不存在");
        if (!order.paid) return error(NOT_PAID, "订单未支付");
        return answer(0, 0, "", Map.of("lepay_order_no", "LP" + order.outTradeNo));
    }
}
