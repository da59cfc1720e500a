// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Moments: the square, the followed and one user's feeds, publishing (multipart, pictures kept and
 * served by /moment/file), deleting, likes, comments and the interactions on one's own moments.
 * Seeded with a few moments of users 10002 and 10003, with pictures.
 */
final class MomentRoutes {

    private static final class Comment {
        int id;
        int userid;
        int replyUserid;   // 0: a comment on the moment
        String content;
        String time;
    }

    private static final class Moment {
        int id;
        int userid;
        String content = "";
        String position = "";
        String time;
        final List<String> pics = new ArrayList<>();
        String video = "";
        String videoCover = "";
        final Set<Integer> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        int unread;        // interactions the author has not looked at
    }

    /** A moment refused for a sensitive word (the app's MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_FILTER_FAIL). */
    static final int FILTER_FAIL = 65523;

    private final ApiServer server;
    /** Oldest first. */
    private final List<Moment> moments = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextId = 1;

    private MomentRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        MomentRoutes r = new MomentRoutes(server);
        r.seed(10003, "周末去爬山，风景真好", "香山公园", "/static/moment_hill.png", "/static/moment_lake.png");
        r.seed(10002, "今晚八点房间见，给大家唱歌", "", "/static/moment_mic.png");
        r.seed(10003, "新的一周，加油！", "", "/static/moment_sun.png", "/static/moment_tea.png", "/static/moment_cat.png");
        server.route("/ucenter/moment/listsquare", call -> r.list(call, m -> true));
        server.route("/ucenter/moment/listconcern", r::listConcern);
        server.route("/ucenter/moment/listperson", call -> {
            int uid = call.requireInt("userid");
            return r.list(call, m -> m.userid == uid);
        });
        server.route("/ucenter/moment/usermoment", r::userMoment);
        server.route("/ucenter/moment/usermomentV2", r::userMoment);
        server.route("/ucenter/moment/like", r::like);
        server.route("/ucenter/moment/listcomment", r::listComment);
        server.route("/ucenter/moment/usercomment", r::userComment);
        server.route("/ucenter/moment/listmomentlike", r::listLike);
        server.route("/ucenter/moment/listinteractive", r::listInteractive);
        server.route("/ucenter/moment/interactstatusmodify", r::interactRead);
        server.route("/moment/file", r::file);
    }

    private void seed(int userId, String content, String position, String... pics) {
        if (!server.state().hasUser(userId)) return;
        Moment m = new Moment();
        m.id = nextId++;
        m.userid = userId;
        m.content = content;
        m.position = position;
        m.time = now();
        for (String p : pics) m.pics.add(p);
        moments.add(m);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** The caller's id, 0 for a guest. */
    private int viewer(ApiServer.Call call) {
        try {
            return server.requireLogin(call);
        } catch (ApiServer.ApiException e) {
            return 0;
        }
    }

    private Moment find(ApiServer.Call call) throws ApiServer.ApiException {
        int id = call.requireInt("momentid");
        for (Moment m : moments) if (m.id == id) return m;
        throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "动态不存在 / no such moment");
    }

    private Object user(ApiServer.Call call, int userId, int viewer) {
        JsonObject u = server.state().userJson(userId);
        if (u == null) return null;
        String avatar = u.has("avatar_imgurl") && !u.get("avatar_imgurl").isJsonNull() ? u.get("avatar_imgurl").getAsString() : "";
        u.addProperty("avatar_imgurl", call.absolute(avatar));
        u.add("isConcern", new JsonPrimitive(viewer != 0 && server.state().following(viewer).contains(userId)));
        return u;
    }

    private Map<String, Object> json(ApiServer.Call call, Moment m, int viewer) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("momentsid", m.id);
        j.put("currentUser", user(call, m.userid, viewer));
        j.put("content", m.content);
        j.put("position", m.position);
        j.put("create_time", m.time);
        for (int i = 0; i < m.pics.size(); i++) j.put("pic_" + (i + 1), call.absolute(m.pics.get(i)));
        j.put("video_url", m.video.isEmpty() ? "" : call.absolute(m.video));
        j.put("video_cover", m.videoCover.isEmpty() ? "" : call.absolute(m.videoCover));
        j.put("like", m.likes.contains(viewer));
        j.put("like_quantity", m.likes.size());
        j.put("comment_quantity", m.comments.size());
        ServerState.User u = server.state().user(m.userid);
        j.put("streamer_roomid", u == null ? 0 : u.streamer_roomid);
        j.put("is_concern", viewer != 0 && server.state().following(viewer).contains(m.userid));
        return j;
    }

    private static int page(ApiServer.Call call, String name, int dflt) {
        try {
            return Math.max(1, Integer.parseInt(call.param(name)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** {"list":[moments newest first, the page pagenum of pagesize (10)]} */
    private synchronized Object list(ApiServer.Call call, Predicate<Moment> filter) {
        int viewer = viewer(call);
        int pageNum = page(call, "pagenum", 1);
        int size = page(call, "pagesize", 10);
        List<Object> list = new ArrayList<>();
        int skip = (pageNum - 1) * size;
        for (int i = moments.size() - 1; i >= 0 && list.size() < size; i--) {
            Moment m = moments.get(i);
            if (!filter.test(m)) continue;
            if (skip > 0) {
                skip--;
                continue;
            }
            list.add(json(call, m, viewer));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    /** GET /ucenter/moment/listconcern -> the moments of the users the caller follows. */
    private Object listConcern(ApiServer.Call call) throws ApiServer.ApiException {
        List<Integer> following = server.state().following(server.requireLogin(call));
        return list(call, m -> following.contains(m.userid));
    }

    /**
     * POST /ucenter/moment/usermoment[V2] action=add (multipart): content, position, files pic1..pic9
     * or video (+ video_cover) -> the new moment's id; 1001 with neither text nor media, 65523 for a
     * sensitive word.
     * action=del: momentid, the caller's own.
     */
    private synchronized Object userMoment(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        String action = call.require("action");
        if (action.equals("del")) {
            Moment m = find(call);
            if (m.userid != self) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "不能删除别人的动态 / not your moment");
            moments.remove(m);
            return null;
        }
        if (!action.equals("add")) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / action must be add or del");
        Moment m = new Moment();
        m.id = nextId++;
        m.userid = self;
        m.content = call.param("content");
        m.position = call.param("position");
        m.time = now();
        for (int i = 1; i <= 9; i++) {
            byte[] f = call.files.get("pic" + i);
            if (f != null && f.length > 0) m.pics.add(store(m.id + "_pic" + i, f));
        }
        byte[] video = call.files.get("video");
        if (video != null && video.length > 0) m.video = store(m.id + "_video", video);
        byte[] cover = call.files.get("video_cover");
        if (cover != null && cover.length > 0) m.videoCover = store(m.id + "_cover", cover);
        if (m.content.trim().isEmpty() && m.pics.isEmpty() && m.video.isEmpty()) {
            throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "请输入要发表的内容或者图片 / empty moment");
        }
        if (server.state().sensitiveWord(m.content) != null) {
            throw new ApiServer.ApiException(FILTER_FAIL, "内容含有敏感词汇 / the moment holds a sensitive word");
        }
        moments.add(m);
        return String.valueOf(m.id);
    }

    private String store(String name, byte[] bytes) {
        files.put(name, bytes);
        return "/moment/file?name=" + name;
    }

    /** GET /moment/file?name=N -> an uploaded picture or video. */
    private synchronized Object file(ApiServer.Call call) throws ApiServer.ApiException {
        byte[] f = files.get(call.require("name"));
        if (f == null) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "文件不存在 / no such file");
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(f));
    }

    /** GET /ucenter/moment/like?momentid=N&action=like|dislike -> the moment's like count. */
    private synchronized Object like(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        Moment m = find(call);
        String action = call.require("action");
        if (action.equals("like")) {
            if (m.likes.add(self) && m.userid != self) m.unread++;
        } else if (action.equals("dislike")) {
            m.likes.remove(self);
        } else {
            throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / action must be like or dislike");
        }
        return m.likes.size();
    }

    /** GET /ucenter/moment/listcomment?momentid=N&pagenum&pagesize -> the moment's head and its comments, newest first. */
    private synchronized Object listComment(ApiServer.Call call) throws ApiServer.ApiException {
        int viewer = viewer(call);
        Moment m = find(call);
        int pageNum = page(call, "pagenum", 1);
        int size = page(call, "pagesize", 20);
        Map<String, Object> data = json(call, m, viewer);
        List<Object> list = new ArrayList<>();
        for (int i = m.comments.size() - 1 - (pageNum - 1) * size; i >= 0 && list.size() < size; i--) {
            Comment c = m.comments.get(i);
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("contentid", c.id);
            j.put("type", c.replyUserid == 0 ? 1 : 0);
            j.put("content", c.content);
            j.put("create_time", c.time);
            j.put("userinfo", user(call, c.userid, viewer));
            j.put("reply_user", c.replyUserid == 0 ? null : user(call, c.replyUserid, viewer));
            list.add(j);
        }
        data.put("list", list);
        return data;
    }

    /**
     * POST /ucenter/moment/usercomment action=add: momentid, content, contentid (the comment replied
     * to, or empty) -> null; 1001 empty content. action=del: contentid, the caller's own comment.
     */
    private synchronized Object userComment(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        Moment m = find(call);
        String action = call.require("action");
        String contentId = call.param("contentid");
        Comment target = null;
        if (!contentId.isEmpty()) {
            for (Comment c : m.comments) if (String.valueOf(c.id).equals(contentId)) target = c;
            if (target == null) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "评论不存在 / no such comment");
        }
        if (action.equals("del")) {
            if (target == null || target.userid != self) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "不能删除该评论 / not your comment");
            m.comments.remove(target);
            return null;
        }
        String content = call.param("content").trim();
        if (content.isEmpty()) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "评论内容为空 / empty comment");
        if (server.state().sensitiveWord(content) != null) {
            throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "评论含有敏感词汇 / the comment holds a sensitive word");
        }
        Comment c = new Comment();
        c.id = m.comments.isEmpty() ? 1 : m.comments.get(m.comments.size() - 1).id + 1;
        c.userid = self;
        c.replyUserid = target == null ? 0 : target.userid;
        c.content = content;
        c.time = now();
        m.comments.add(c);
        if (m.userid != self) m.unread++;
        return null;
    }

    /** GET ucenter/moment/listmomentlike?momentid=N&pagenum&pagesize -> {"list":[users who liked it]} */
    private synchronized Object listLike(ApiServer.Call call) throws ApiServer.ApiException {
        int viewer = server.requireLogin(call);
        Moment m = find(call);
        int pageNum = page(call, "pagenum", 1);
        int size = page(call, "pagesize", 10);
        List<Object> list = new ArrayList<>();
        List<Integer> ids = new ArrayList<>(m.likes);
        for (int i = (pageNum - 1) * size; i < ids.size() && list.size() < size; i++) list.add(user(call, ids.get(i), viewer));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    /**
     * GET /ucenter/moment/listinteractive?pagenum&pagesize -> {"list":[the latest comment ("1") or
     * like ("2") on each of the caller's moments that has one, with the unread count]}
     */
    private synchronized Object listInteractive(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        int pageNum = page(call, "pagenum", 1);
        int size = page(call, "pagesize", 10);
        List<Object> all = new ArrayList<>();
        for (int i = moments.size() - 1; i >= 0; i--) {
            Moment m = moments.get(i);
            if (m.userid != self) continue;
            Comment last = null;
            for (Comment c : m.comments) if (c.userid != self) last = c;
            Integer liker = null;
            for (Integer u : m.likes) if (u != self) liker = u;
            if (last == null && liker == null) continue;
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("type", last != null ? "1" : "2");
            j.put("moment", json(call, m, self));
            j.put("userinfo_comment", user(call, last != null ? last.userid : liker, self));
            j.put("comment_content", last != null ? last.content : "");
            j.put("interact_count", m.unread);
            j.put("interact_time", last != null ? last.time : m.time);
            all.add(j);
        }
        int from = Math.min((pageNum - 1) * size, all.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", all.subList(from, Math.min(from + size, all.size())));
        return data;
    }

    /** GET /ucenter/moment/interactstatusmodify?type&momentid=N -> null; the moment's interactions are read. */
    private synchronized Object interactRead(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        Moment m = find(call);
        if (m.userid == self) m.unread = 0;
        return null;
    }
}
