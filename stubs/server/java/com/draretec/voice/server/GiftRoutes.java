// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The gift catalogue with its animations (gift.lib's loaders download them), the room emoticons, the
 * first-login gift, and the animation packages themselves: /anim/NAME.zip, a zip of placeholder images
 * (a gift's NAME.svga is a plain PNG, which the app's SVGAPlayer stand-in shows as a still).
 */
final class GiftRoutes {

    /** A gift: id, name, price in coins, category (3 random, BUCKET a honey bucket), and whether it has an animation. */
    static final class Gift {
        final int giftid;
        final String name;
        final int price;
        final int category;
        final boolean animated;

        Gift(int giftid, String name, int price, int category, boolean animated) {
            this.giftid = giftid;
            this.name = name;
            this.price = price;
            this.category = category;
            this.animated = animated;
        }
    }

    /** The honey buckets' category (BeeGameDialog's ids, release and debug): a bee costs the price; listed with all=1 only. */
    static final int BUCKET = 0;

    static final List<Gift> CATALOGUE = List.of(
            new Gift(1, "玫瑰", 1, 1, false),
            new Gift(2, "爱心", 10, 1, true),
            new Gift(3, "跑车", 520, 1, true),
            new Gift(4, "城堡", 1314, 1, true),
            new Gift(68, "\u94dc\u6876", 10, BUCKET, false), new Gift(73, "\u94dc\u6876", 10, BUCKET, false),
            new Gift(75, "\u94f6\u6876", 20, BUCKET, false), new Gift(90, "\u94f6\u6876", 20, BUCKET, false),
            new Gift(76, "\u91d1\u6876", 50, BUCKET, false), new Gift(91, "\u91d1\u6876", 50, BUCKET, false));

    /** The gifts a user receives once, on the first sign-in: {gift id, how many}. */
    static final int[][] FIRST_LOGIN_GIFTS = {{1, 10}, {2, 1}};
    /** The user property that records the first-login gift as received (0 not yet, 1 received). */
    static final String FIRST_LOGIN = "bee_firstlogin";
    static final int ALREADY_RECEIVED = 4010;
    /** The user properties that hold the bag (my gift package): BAG + gift id -> how many. */
    static final String BAG = "bag_";

    /** Emoticons: id, name. */
    static final String[][] EMOTICONS = {{"11", "开心"}, {"12", "哭泣"}, {"13", "点赞"}};

    private static final Pattern ANIM = Pattern.compile("/anim/(gift|prop|emoji)_(\\d+)\\.zip");

    private GiftRoutes() {}

    static void register(ApiServer server) {
        // GET /sales/gift/list?all=1 -> {list:[{giftid,name,icon,price,category_id,animation,multisend}]}
        server.route("/sales/gift/list", call -> {
            List<Object> list = new ArrayList<>();
            for (Gift g : CATALOGUE) if (g.category != BUCKET || call.param("all").equals("1")) list.add(json(g, call));
            return Map.of("list", list);
        });
        // GET /sales/gift/firstlogin/list -> the first-login gifts; 4010 once received
        server.route("/sales/gift/firstlogin/list", call -> {
            int userId = server.requireLogin(call);
            if (server.state().property(userId, FIRST_LOGIN) != 0) {
                throw new ApiServer.ApiException(ALREADY_RECEIVED, "已领取 / already received");
            }
            return Map.of("list", firstLoginGifts(call));
        });
        // POST /sales/gift/firstlogin/receive -> "ok" (sets bee_firstlogin); 4010 the second time.
        // The gifts go into the user's bag (IdentityRoutes' /sales/gift/package).
        server.route("/sales/gift/firstlogin/receive", call -> {
            int userId = server.requireLogin(call);
            synchronized (server.state()) {
                if (server.state().property(userId, FIRST_LOGIN) != 0) {
                    throw new ApiServer.ApiException(ALREADY_RECEIVED, "已领取 / already received");
                }
                server.state().setProperty(userId, FIRST_LOGIN, 1);
                for (int[] first : FIRST_LOGIN_GIFTS) {
                    server.state().setProperty(userId, BAG + first[0], server.state().property(userId, BAG + first[0]) + first[1]);
                }
            }
            return "ok";
        });
        // GET /room/room/emoticons -> [{id,name,animation}]
        server.route("/room/room/emoticons", call -> {
            List<Object> list = new ArrayList<>();
            for (String[] e : EMOTICONS) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", Integer.parseInt(e[0]));
                m.put("name", e[1]);
                m.put("animation", call.absolute("/anim/emoji_" + e[0] + ".zip"));
                list.add(m);
            }
            return list;
        });
        // GET /anim/NAME.zip: the animation packages of the gifts, props and emoticons above
        List<String> names = new ArrayList<>();
        for (Gift g : CATALOGUE) if (g.animated) names.add("gift_" + g.giftid);
        for (PropRoutes.Prop p : PropRoutes.CATALOGUE) names.add("prop_" + p.propid);
        for (String[] e : EMOTICONS) names.add("emoji_" + e[0]);
        for (String name : names) server.route("/anim/" + name + ".zip", call -> raw(server, call.path));
    }

    static List<Object> firstLoginGifts(ApiServer.Call call) {
        List<Object> list = new ArrayList<>();
        for (int[] first : FIRST_LOGIN_GIFTS) {
            for (Gift g : CATALOGUE) {
                if (g.giftid != first[0]) continue;
                Map<String, Object> m = json(g, call);
                m.put("nums", first[1]);
                list.add(m);
            }
        }
        return list;
    }

    static Map<String, Object> json(Gift g, ApiServer.Call call) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("giftid", g.giftid);
        m.put("name", g.name);
        m.put("icon", call.absolute("/static/gift_" + g.giftid + ".png"));
        m.put("price", g.price);
        m.put("category_id", g.category);
        m.put("animation", g.animated ? call.absolute("/anim/gift_" + g.giftid + ".zip") : "");
        m.put("multisend", g.price <= 10 ? 1 : 0); // the cheap gifts go in counts
        return m;
    }

    /** The zip at path: a gift holds NAME.svga, a prop or emoticon three frames 0001.png..0003.png. */
    private static MockResponse raw(ApiServer server, String path) {
        Matcher m = ANIM.matcher(path);
        if (!m.matches()) return new MockResponse().setResponseCode(404);
        String name = m.group(1) + "_" + m.group(2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (m.group(1).equals("gift")) {
                zip.putNextEntry(new ZipEntry(name + "/" + name + ".svga"));
                zip.write(server.png(name));
            } else {
                for (int i = 1; i <= 3; i++) {
                    zip.putNextEntry(new ZipEntry(name + "/000" + i + ".png"));
                    zip.write(server.png(name + "_" + i));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "application/zip")
                .setBody(new Buffer().write(bytes.toByteArray()));
    }
}
