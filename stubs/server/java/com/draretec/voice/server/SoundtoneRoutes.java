// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recording my voice card (MyVoiceCardPresenter): the words offered to read aloud, posting the
 * uploaded recording (/ucenter/user/updateext, FindRoutes) for analysis with the chosen word, the
 * check of the analysis, the voice types it found, and saving the word (and the types) to the
 * caller's card, which /app/soundtone/person and /app/soundtone/match then show
 * (ServerState.soundtoneSaved).
 */
final class SoundtoneRoutes {

    /** No analysis of the caller's recording has been checked yet. */
    static final int NOT_ANALYSED = 1002;
    /** The analysis id is unknown or not the caller's (the app asks to record again). */
    static final int ANALYSIS_FAILED = 1003;

    private static final String[] WORDS = {
            "春风十里，不如你",
            "今天的月色真美\\n风也温柔",
            "你是我的小呀小苹果",
            "山有木兮木有枝\\n心悦君兮君不知",
    };
    private static final String[] TYPES = {"磁性", "温暖", "清亮", "甜美", "低沉", "少年"};

    /** A recording posted for analysis. */
    private static final class Analysis {
        int userid;
        int wordid;
        boolean checked;
    }

    private final ApiServer server;
    private final Map<String, Analysis> analyses = new LinkedHashMap<>();
    private int nextId = 1;

    private SoundtoneRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        SoundtoneRoutes r = new SoundtoneRoutes(server);
        server.route("/app/soundtone/word", r::words);
        server.route("/app/soundtone/post", r::post);
        server.route("/app/soundtone/check", r::check);
        server.route("/app/soundtone/type", r::types);
        server.route("/app/soundtone/saveword", r::saveWord);
    }

    private static String word(ApiServer.Call call) throws ApiServer.ApiException {
        int id = call.requireInt("wordid");
        if (id < 1 || id > WORDS.length) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "台词不存在 / no such word");
        return WORDS[id - 1];
    }

    /** GET /app/soundtone/word -> {list:[{id, word}]}. */
    private Object words(ApiServer.Call call) throws ApiServer.ApiException {
        server.requireLogin(call);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < WORDS.length; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", i + 1);
            m.put("word", WORDS[i]);
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", list);
        return m;
    }

    /** GET /app/soundtone/post?wordid -> the analysis id; 1001 for an unknown word or without an uploaded recording. */
    private synchronized Object post(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        word(call);
        String voice = server.state().user(me).voice_url;
        if (voice == null || voice.isEmpty()) throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "请先录制声音 / no recording was uploaded");
        Analysis a = new Analysis();
        a.userid = me;
        a.wordid = call.requireInt("wordid");
        String btid = "bt" + (nextId++);
        analyses.put(btid, a);
        return btid;
    }

    /** GET /app/soundtone/check?btid -> null once analysed; 1003 for an id that is not the caller's. */
    private synchronized Object check(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        Analysis a = analyses.get(call.param("btid"));
        if (a == null || a.userid != me) throw new ApiServer.ApiException(ANALYSIS_FAILED, "声音分析失败 / no such analysis");
        a.checked = true;
        return null;
    }

    /** The caller's last checked analysis, or null. */
    private Analysis checked(int me) {
        Analysis last = null;
        for (Analysis a : analyses.values()) if (a.userid == me && a.checked) last = a;
        return last;
    }

    /** The voice types of the caller's recording: two, chosen by its length. */
    private List<String> typesOf(int me) {
        int seconds = server.state().user(me).voice_duration;
        List<String> out = new ArrayList<>();
        out.add(TYPES[(seconds + me) % TYPES.length]);
        out.add(TYPES[(seconds + me + 1) % TYPES.length]);
        return out;
    }

    /** GET /app/soundtone/type -> {list:[types]}; 1002 before an analysis was checked. */
    private synchronized Object types(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        if (checked(me) == null) throw new ApiServer.ApiException(NOT_ANALYSED, "声音还在分析中 / not analysed yet");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", typesOf(me));
        return m;
    }

    /** GET /app/soundtone/saveword?wordid -> {}: the word and types go on the caller's card; 1002 before an analysis. */
    private synchronized Object saveWord(ApiServer.Call call) throws ApiServer.ApiException {
        int me = server.requireLogin(call);
        String word = word(call);
        if (checked(me) == null) throw new ApiServer.ApiException(NOT_ANALYSED, "声音还在分析中 / not analysed yet");
        server.state().soundtoneSaved.put(me, new String[]{word, String.join(",", typesOf(me))});
        return new LinkedHashMap<String, Object>();
    }
}
