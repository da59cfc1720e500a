// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Video rooms (VideoApiService): going live and stopping, the room's stream address, and each
 * anchor's love team (fan club) that fans buy into with coins ("gold").
 *
 * <p>A room's owner goes live with /room/video/start: the server records the live anchor
 * ({@link ServerState#videoLive}) and seats them on the host seat, so the room's role list names
 * them its director; /room/video/stop ends it and frees the seat. The stream address is
 * rtmp://127.0.0.1:1935/live/ROOMID: /room/video/playurl answers it for any room (the anchor's
 * screen asks it before going live), /room/video/publishurl only while the room is live (viewers
 * ask it), else 4082.
 */
final class VideoRoutes {

    static final int ALREADY_LIVE = 4081;
    static final int NOT_LIVE = 4082;
    static final int NOT_A_MEMBER = 4085;
    static final int NO_PLAN = 4086;

    /** The plans to join a love team: {id (pricetype), coins, days}. */
    static final int[][] PLANS = {{1, 100, 30}, {2, 260, 90}};
    static final String[] PLAN_NAMES = {"月度真爱", "季度真爱"};
    /** Closeness a purchase adds: one point per coin; a level every 100 points. */
    static final int LEVEL_SCORE = 100;

    /** One member of a love team. */
    static final class Member {
        final int userid;
        int closeScore;
        long expires;

        Member(int userid) {
            this.userid = userid;
        }

        int level() {
            return closeScore / LEVEL_SCORE + 1;
        }
    }

    /** An anchor's love team: its name and members by user id, in joining order. */
    static final class LoveTeam {
        final int anchor;
        String name;
        final Map<Integer, Member> members = new LinkedHashMap<>();

        LoveTeam(int anchor, String name) {
            this.anchor = anchor;
            this.name = name;
        }

        String id() {
            return "t" + anchor;
        }

        Member active(int userid, long now) {
            Member m = members.get(userid);
            return m != null && m.expires > now ? m : null;
        }
    }

    private final ApiServer server;
    private final ServerState state;

    private VideoRoutes(ApiServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(ApiServer server) {
        VideoRoutes r = new VideoRoutes(server);
        server.route("/room/video/start", r::start);
        server.route("/room/video/stop", r::stop);
        server.route("/room/video/playurl", call -> r.url(call, false));
        server.route("/room/video/publishurl", call -> r.url(call, true));
        server.route("/room/fanslove/info", r::teamInfo);
        server.route("/room/fanslove/grade", r::grade);
        server.route("/room/fanslove/buy", r::buy);
        server.route("/room/fanslove/fans", r::fans);
        server.route("/room/fanslove/rename", r::rename);
    }

    private RoomRoutes.Room room(ApiServer.Call call) throws ApiServer.ApiException {
        RoomRoutes.Room room = state.rooms.get(call.require("roomid"));
        if (room == null) throw new ApiServer.ApiException(RoomRoutes.ROOM_NOT_FOUND, "房间不存在 / no such room");
        return room;
    }

    /** GET /room/video/start ?roomid: the owner goes live; 4081 when someone else is live there. */
    private Object start(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        RoomRoutes.Room room = room(call);
        synchronized (room) {
            if (room.owner != me) throw new ApiServer.ApiException(RoomRoutes.NO_RIGHT, "没有权限 / not the room's owner");
            Integer live = state.videoLive.get(room.id);
            if (live != null && live != me) throw new ApiServer.ApiException(ALREADY_LIVE, "已有主播在直播 / someone is live already");
            state.videoLive.put(room.id, me);
            RoomRoutes.Seat host = room.seats.get(room.seats.size() - 1);
            host.userid = me;
            host.status = 0;
            room.online.add(me);
        }
        return new LinkedHashMap<>();
    }

    /** GET /room/video/stop ?roomid: the live anchor ends the show; 4082 when they are not live. */
    private Object stop(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        RoomRoutes.Room room = room(call);
        synchronized (room) {
            Integer live = state.videoLive.get(room.id);
            if (live == null || live != me) throw new ApiServer.ApiException(NOT_LIVE, "当前未在直播 / not live");
            state.videoLive.remove(room.id);
            RoomRoutes.Seat host = room.seatOf(me);
            if (host != null) host.userid = 0;
        }
        return new LinkedHashMap<>();
    }

    /** The room's stream address; liveOnly: 4082 unless the room is live. */
    private Object url(ApiServer.Call call, boolean liveOnly) throws ApiServer.ApiException {
        RoomRoutes.Room room = room(call);
        if (liveOnly && !state.videoLive.containsKey(room.id)) {
            throw new ApiServer.ApiException(NOT_LIVE, "主播暂未开播 / the room is not live");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("url", "rtmp://127.0.0.1:1935/live/" + room.id);
        return m;
    }

    private LoveTeam team(int anchor) throws ApiServer.ApiException {
        synchronized (state.loveTeams) {
            LoveTeam t = state.loveTeams.get(anchor);
            if (t == null) {
                ServerState.User u = state.user(anchor);
                if (u == null) throw new ApiServer.ApiException(ApiServer.USER_NOT_FOUND, "用户不存在 / no such user");
                t = new LoveTeam(anchor, u.username + "的真爱团");
                state.loveTeams.put(anchor, t);
            }
            return t;
        }
    }

    private Map<String, Object> fan(Member m) {
        ServerState.User u = state.user(m.userid);
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("name", u == null ? "" : u.username);
        f.put("avatar_image", u == null ? "" : u.avatar_imgurl);
        f.put("level", String.valueOf(m.level()));
        f.put("close_score", String.valueOf(m.closeScore));
        f.put("uid", String.valueOf(m.userid));
        return f;
    }

    /** The active members, closest first, each with its rank. */
    private List<Map<String, Object>> ranked(LoveTeam t, long now) {
        List<Member> list = new ArrayList<>();
        for (Member m : t.members.values()) if (m.expires > now) list.add(m);
        list.sort((a, b) -> b.closeScore - a.closeScore);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> f = fan(list.get(i));
            f.put("rank", String.valueOf(i + 1));
            f.put("userid", list.get(i).userid);
            out.add(f);
        }
        return out;
    }

    /** GET /room/fanslove/info ?uid&anchorid: the team, its plans, and status "1" for a member. */
    private Object teamInfo(ApiServer.Call call) throws ApiServer.ApiException {
        LoveTeam t = team(call.requireInt("anchorid"));
        long now = System.currentTimeMillis();
        synchronized (t) {
            List<Map<String, Object>> plans = new ArrayList<>();
            for (int i = 0; i < PLANS.length; i++) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("id", PLANS[i][0]);
                p.put("name", PLAN_NAMES[i]);
                p.put("price", PLANS[i][1]);
                p.put("days", PLANS[i][2]);
                plans.add(p);
            }
            List<Map<String, Object>> ranked = ranked(t, now);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", t.active(call.requireInt("uid"), now) != null ? "1" : "0");
            m.put("id", t.id());
            m.put("name", t.name);
            m.put("number", String.valueOf(ranked.size()));
            m.put("pricing_list", plans);
            m.put("image", "");
            List<Map<String, Object>> top = new ArrayList<>();
            for (Map<String, Object> f : ranked.subList(0, Math.min(3, ranked.size()))) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("userid", f.get("userid"));
                u.put("username", f.get("name"));
                u.put("avatar_imgurl", f.get("avatar_image"));
                top.add(u);
            }
            m.put("top_list", top);
            return m;
        }
    }

    /** GET /room/fanslove/grade ?anchorid&uid: the member's level and closeness; 4085 for others. */
    private Object grade(ApiServer.Call call) throws ApiServer.ApiException {
        LoveTeam t = team(call.requireInt("anchorid"));
        synchronized (t) {
            Member me = t.active(call.requireInt("uid"), System.currentTimeMillis());
            if (me == null) throw new ApiServer.ApiException(NOT_A_MEMBER, "还不是真爱团成员 / not a member");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("level", String.valueOf(me.level()));
            m.put("close_score", String.valueOf(me.closeScore));
            m.put("next_level_score", String.valueOf(me.level() * LEVEL_SCORE));
            m.put("gift_unlock", "LV" + (me.level() + 1) + "解锁专属礼物");
            m.put("expired_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(me.expires)));
            m.put("task_list", new ArrayList<>());
            return m;
        }
    }

    /**
     * POST /room/fanslove/buy multipart fansloveid, anchorid, uid, pricetype: takes the plan's coins
     * and adds its days (from now, or from the end of a membership still running). 4004 when the
     * coins are short, 4086 for an unknown plan.
     */
    private Object buy(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        if (call.requireInt("uid") != me) throw new ApiServer.ApiException(RoomRoutes.NO_RIGHT, "只能为自己加入 / only for yourself");
        LoveTeam t = team(call.requireInt("anchorid"));
        if (!t.id().equals(call.require("fansloveid"))) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "真爱团不存在 / no such team");
        if (t.anchor == me) throw new ApiServer.ApiException(RoomRoutes.NO_RIGHT, "不能加入自己的真爱团 / your own team");
        int plan = call.requireInt("pricetype");
        int[] p = null;
        for (int[] each : PLANS) if (each[0] == plan) p = each;
        if (p == null) throw new ApiServer.ApiException(NO_PLAN, "没有这个套餐 / no such plan");
        synchronized (state) {
            int gold = state.property(me, "gold");
            if (gold < p[1]) throw new ApiServer.ApiException(WalletRoutes.NOT_BALANCE, "余额不足 / balance too low");
            state.setProperty(me, "gold", gold - p[1]);
        }
        synchronized (t) {
            long now = System.currentTimeMillis();
            Member m = t.members.computeIfAbsent(me, Member::new);
            m.expires = Math.max(now, m.expires) + p[2] * 86_400_000L;
            m.closeScore += p[1];
        }
        return true;
    }

    /** GET /room/fanslove/fans ?anchorid: the members, their number and the asker's own entry. */
    private Object fans(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        LoveTeam t = team(call.requireInt("anchorid"));
        synchronized (t) {
            List<Map<String, Object>> ranked = ranked(t, System.currentTimeMillis());
            Map<String, Object> mine = new LinkedHashMap<>();
            for (Map<String, Object> f : ranked) if (Integer.valueOf(me).equals(f.get("userid"))) mine = f;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", t.name);
            m.put("number", String.valueOf(ranked.size()));
            m.put("fansinfo", mine);
            m.put("fans_list", ranked);
            return m;
        }
    }

    /** POST /room/fanslove/rename multipart name, id, anchorid: the anchor renames the team. */
    private Object rename(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        LoveTeam t = team(call.requireInt("anchorid"));
        if (t.anchor != me) throw new ApiServer.ApiException(RoomRoutes.NO_RIGHT, "没有权限 / not the anchor");
        String name = call.require("name").trim();
        if (name.isEmpty() || name.length() > 12) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "团名为1到12个字 / 1 to 12 characters");
        synchronized (t) {
            t.name = name;
        }
        return new JsonObject();
    }
}
