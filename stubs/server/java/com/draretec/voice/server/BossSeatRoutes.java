// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The room's boss seat (the room king), from the gifts ServerState records: a single gift worth at
 * least BOSS_LINE coins takes the seat when it is empty, when its holder's BOSS_CD seconds are over,
 * or when the gift is worth more than the holder's.
 */
final class BossSeatRoutes {

    static final int BOSS_LINE = 520;
    static final long BOSS_CD = 120 * 60;

    private BossSeatRoutes() {
    }

    static void register(ApiServer server) {
        server.route("/room/room/boss", call -> boss(server, call.require("roomid")));
    }

    /** GET /room/room/boss?roomid -> {userinfo, gift_price, send_timestamp, current_timestamp} (seconds), or no data. */
    private static Object boss(ApiServer server, String roomId) {
        ServerState.GiftRecord king = null;
        for (ServerState.GiftRecord g : server.state().giftRecords()) {
            if (!g.rid.equals(roomId) || g.value < BOSS_LINE) continue;
            if (king == null || (g.time - king.time) / 1000 > BOSS_CD || g.value > king.value) king = g;
        }
        long now = System.currentTimeMillis() / 1000;
        if (king == null || now - king.time / 1000 > BOSS_CD) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userinfo", server.state().userJson(king.from));
        m.put("gift_price", king.value);
        m.put("send_timestamp", king.time / 1000);
        m.put("current_timestamp", now);
        return m;
    }
}
