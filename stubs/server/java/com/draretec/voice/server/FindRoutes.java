// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The find tab and the voice card recorder: users' voice cards (seeded for users 10002 and 10003
 * with short generated WAV clips, served by /find/voice.wav), their matching, follows and say-hi.
 */
final class FindRoutes {

    /** One user's voice card. */
    private static final class Card {
        byte[] audio;
        String voicePath;
        String word;
        String tags;
    }

    private final ApiServer server;
    /** Voice cards by userid, in upload order. */
    private final Map<Integer, Card> cards = new LinkedHashMap<>();

    private FindRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        FindRoutes r = new FindRoutes(server);
        r.seed(10002, 440, "春风十里，不如你", "磁性,温暖");
        r.seed(10003, 660, "你是我的小呀小苹果", "清亮");
        server.route("/app/soundtone/match", r::match);
        server.route("/ucenter/user/concern", call -> r.concern(call, true));
        server.route("/ucenter/user/concern/cancel", call -> r.concern(call, false));
        server.route("/ucenter/user/sayhi", r::sayHi);
        server.route("/ucenter/user/updateext", r::updateExt);
        server.route("/find/voice.wav", r::voice);
        server.route("/app/soundtone/person", r::person);
    }

    private void seed(int userId, int hz, String word, String tags) {
        if (!server.state().hasUser(userId)) return;
        putCard(userId, tone(hz), word, tags, 1);
    }

    /** Keeps the clip as the user's card and profile voice (voice_url, voice_duration in seconds). */
    private synchronized void putCard(int userId, byte[] audio, String word, String tags, int seconds) {
        String path = "/find/voice.wav?userid=" + userId + "&t=" + System.currentTimeMillis();
        Card card = new Card();
        card.audio = audio;
        card.voicePath = path;
        card.word = word;
        card.tags = tags;
        cards.remove(userId);
        cards.put(userId, card);
        server.state().soundtoneSaved.remove(userId);
        synchronized (server.state()) {
            ServerState.User u = server.state().user(userId);
            u.voice_url = path;
            u.voice_duration = seconds;
        }
    }

    /** GET /app/soundtone/match -> {"list":[cards of the other users, is_concern = followed by the caller]} */
    private synchronized Object match(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        List<Integer> following = server.state().following(self);
        List<Map<String, Object>> list = new ArrayList<>();
        cards.forEach((uid, card) -> {
            if (uid == self) return;
            ServerState.User u = server.state().user(uid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userid", uid);
            m.put("username", u.username);
            m.put("avatar_imgurl", call.absolute(u.avatar_imgurl));
            m.put("background_imgurl", call.absolute("/static/findcard_" + uid + ".png"));
            m.put("voice_url", call.absolute(card.voicePath));
            m.put("soundtone_word", card.word);
            m.put("soundtone_list", card.tags);
            saved(uid, m);
            m.put("is_concern", following.contains(uid));
            list.add(m);
        });
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    /** GET /app/soundtone/person?userid=N -> the user's voice card (PersonVoiceCardFragment); 1002 when they have none. */
    private synchronized Object person(ApiServer.Call call) throws ApiServer.ApiException {
        server.requireLogin(call);
        int uid = call.requireInt("userid");
        Card card = cards.get(uid);
        if (card == null) throw new ApiServer.ApiException(1002, "暂无声鉴名片 / no voice card");
        ServerState.User u = server.state().user(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", uid);
        m.put("username", u.username);
        m.put("avatar_imgurl", call.absolute(u.avatar_imgurl));
        m.put("background_imgurl", call.absolute("/static/findcard_" + uid + ".png"));
        m.put("voice_url", call.absolute(card.voicePath));
        m.put("soundtone_word", card.word);
        m.put("soundtone_list", card.tags);
        saved(uid, m);
        return m;
    }

    /** The word and tags saved over the card by /app/soundtone/saveword (SoundtoneRoutes). */
    private void saved(int uid, Map<String, Object> m) {
        String[] saved = server.state().soundtoneSaved.get(uid);
        if (saved == null) return;
        m.put("soundtone_word", saved[0]);
        m.put("soundtone_list", saved[1]);
    }

    /** GET /ucenter/user/concern[/cancel]?userid=N -> null; 2010 unknown user, 1001 oneself. */
    private Object concern(ApiServer.Call call, boolean follow) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        int target = call.requireInt("userid");
        if (!server.state().hasUser(target)) throw new ApiServer.ApiException(ApiServer.USER_NOT_FOUND, "用户不存在 / user does not exist");
        if (target == self) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "不能关注自己 / cannot follow oneself");
        server.state().follow(self, target, follow);
        return null;
    }

    /** GET /find/voice.wav?userid=N -> the user's voice card clip. */
    private synchronized Object voice(ApiServer.Call call) throws ApiServer.ApiException {
        Card card = cards.get(call.requireInt("userid"));
        if (card == null) throw new ApiServer.ApiException(ApiServer.USER_NOT_FOUND, "没有声音名片 / no voice card");
        return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(card.audio));
    }

    /** GET /ucenter/user/sayhi?userid=N -> that user (to open the chat with). */
    private Object sayHi(ApiServer.Call call) throws ApiServer.ApiException {
        server.requireLogin(call);
        int target = call.requireInt("userid");
        Object user = server.state().userJson(target);
        if (user == null) throw new ApiServer.ApiException(ApiServer.USER_NOT_FOUND, "用户不存在 / user does not exist");
        return user;
    }

    /**
     * POST /ucenter/user/updateext (multipart) file voice_url_file, voice_duration (seconds),
     * soundtone_word -> the saved user; the recording becomes the caller's voice card and profile
     * voice. 1001 without a recording.
     */
    private Object updateExt(ApiServer.Call call) throws ApiServer.ApiException {
        int self = server.requireLogin(call);
        // The profile page's photos (EditPersonHomeActivity): photo_imgurlN keeps or clears a slot, photo_imgurlN_file replaces it.
        boolean photos = false;
        for (int i = 1; i <= 3; i++) {
            byte[] img = call.files.get("photo_imgurl" + i + "_file");
            String url = call.params.get("photo_imgurl" + i);
            if (img != null && img.length > 0) {
                String name = "photo_" + self + "_" + i + "_" + System.currentTimeMillis();
                server.pngCache.put(name, img);
                url = call.absolute("/static/" + name + ".png");
            }
            if (url == null) continue;
            photos = true;
            synchronized (server.state()) {
                ServerState.User u = server.state().user(self);
                if (i == 1) u.photo_imgurl1 = url; else if (i == 2) u.photo_imgurl2 = url; else u.photo_imgurl3 = url;
            }
        }
        byte[] voice = call.files.get("voice_url_file");
        if (photos && (voice == null || voice.length == 0)) return server.userInfo(call);
        if (voice == null || voice.length == 0) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / no recording was sent");
        putCard(self, voice, call.param("soundtone_word"), "", call.requireInt("voice_duration"));
        return server.userInfo(call);
    }

    /** A WAV clip: 1 second of a sine tone, 8 kHz 8-bit mono. */
    static byte[] tone(int hz) {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate);
        for (int i = 0; i < rate; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }
}
