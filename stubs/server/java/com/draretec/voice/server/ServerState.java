// Local stand-in for the app's API server: the in-memory state that requests read and change.
package com.draretec.voice.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the server knows: users, mobile accounts and their passwords, SMS codes sent, issued
 * tokens, per-user integer properties, boot config and launch info. Filled from {@code seed.json} (next to this class on the class path) and changed by
 * requests. All methods are synchronized: MockWebServer serves each connection on its own thread.
 */
public class ServerState {

    /** Classpath resource loaded by {@link #fromSeed()}. */
    public static final String SEED_RESOURCE = "seed.json";

    /** A user profile; field names are the JSON names the app reads. */
    public static class User {
        public int userid;
        public String username = "";
        public String avatar_imgurl = "";
        public int bestid;
        public int is_streamer;
        public int level;
        public int gender = 1;            // 1 male, 2 female
        public int age;
        public String birthday = "";      // yyyy-MM-dd
        public String signature = "";
        public String voice_url = "";
        public int voice_duration;
        public String photo_imgurl1 = "";
        public String photo_imgurl2 = "";
        public String photo_imgurl3 = "";
        public String video_imgurl = "";
        public int streamer_roomid;
        public String streamer_roomname = "";
        public int streamer_level;
        public int avatarbox;             // worn prop ids (PropRoutes), 0 none
        public int vehicle;
        public String residence_place = "";
        public int privilege;
        public int is_super_admin;
        public String em_username = "";
        public String update_time = "";
        public int auth_model;            // real-name state (IdentifyRoutes): 2 verified
    }

    public static class BootConfig {
        public String config_name = "";
        public String config_value = "";
    }

    /**
     * Launch (splash ad) info, as the app's LaunchViewBean reads it: {@code imageUrl} the splash image
     * (made absolute per request when it starts with "/"); {@code type} what a tap opens: 0 nothing,
     * 1 the web page at {@code value}, 2 the room whose id is {@code value}.
     */
    public static class Startup {
        public int type;
        public String value = "";
        public String imageUrl = "";
    }

    /** A mobile sign-in account: the user it signs in as, its password ("" = none set) and IM password. */
    public static class Account {
        public String mobile;
        public int userid;
        public String password = "";
        public String em_password = "";
        /** The host app's user id bound to this account ("" when none). */
        public String host_user = "";
    }

    /** An SMS code sent to a mobile number; {@code expires_at} is epoch millis. */
    public static class SmsCode {
        public final String code;
        public final long expires_at;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expires_at = expiresAt;
        }
    }

    /** An issued access token. {@code expires_at} is epoch millis; 0 means it never expires. */
    public static class Token {
        public String token;
        public int userid;
        public long expires_at;

        public boolean isExpired(long nowMillis) {
            return expires_at != 0 && expires_at <= nowMillis;
        }
    }

    /** Shape of seed.json. */
    static class Seed {
        List<BootConfig> boot_config = new ArrayList<>();
        Startup startup = new Startup();
        List<User> users = new ArrayList<>();
        List<Token> tokens = new ArrayList<>();
        Map<String, Map<String, Integer>> properties = new HashMap<>();
        List<Account> accounts = new ArrayList<>();
        List<String> sensitive_words = new ArrayList<>();
        Map<String, List<Integer>> follows = new HashMap<>();
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final List<BootConfig> bootConfig = new ArrayList<>();
    private Startup startup = new Startup();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Integer, Map<String, Integer>> properties = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    /** Who each user follows (userid -> followed userids), in follow order. */
    private final Map<Integer, Set<Integer>> follows = new HashMap<>();
    private final List<String> sensitiveWords = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** Loads the bundled seed.json. */
    public static ServerState fromSeed() {
        try (InputStream in = ServerState.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("seed resource not on class path: "
                        + ServerState.class.getPackage().getName().replace('.', '/') + "/" + SEED_RESOURCE);
            }
            return fromSeed(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed", e);
        }
    }

    /** Loads a seed in the seed.json format (tests may pass their own). */
    public static ServerState fromSeed(InputStream in) {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        Seed seed = GSON.fromJson(reader, Seed.class);
        ServerState s = new ServerState();
        if (seed == null) return s;
        if (seed.boot_config != null) s.bootConfig.addAll(seed.boot_config);
        if (seed.startup != null) s.startup = seed.startup;
        if (seed.users != null) for (User u : seed.users) s.users.put(u.userid, u);
        if (seed.tokens != null) for (Token t : seed.tokens) s.tokens.put(t.token, t);
        if (seed.accounts != null) for (Account a : seed.accounts) s.accounts.put(a.mobile, a);
        if (seed.sensitive_words != null) s.sensitiveWords.addAll(seed.sensitive_words);
        if (seed.follows != null) {
            seed.follows.forEach((uid, ids) -> s.follows.put(Integer.parseInt(uid), new LinkedHashSet<>(ids)));
        }
        if (seed.properties != null) {
            seed.properties.forEach((uid, props) ->
                    s.properties.put(Integer.parseInt(uid), new HashMap<>(props)));
        }
        return s;
    }

    // ---- boot config / startup ----

    public synchronized List<BootConfig> bootConfig() {
        return new ArrayList<>(bootConfig);
    }

    public synchronized Startup startup() {
        return startup;
    }

    // ---- users ----

    public synchronized boolean hasUser(int userId) {
        return users.containsKey(userId);
    }

    public synchronized User user(int userId) {
        return users.get(userId);
    }

    /** The user as a JSON object (a snapshot, safe to change), or null when unknown. */
    public synchronized JsonObject userJson(int userId) {
        User u = users.get(userId);
        return u == null ? null : GSON.toJsonTree(u).getAsJsonObject();
    }

    public synchronized void putUser(User user) {
        users.put(user.userid, user);
    }

    /** Saves the basic info (profile screen); a null avatar keeps the current one. */
    public synchronized void updateProfile(int userId, String username, int gender, String signature,
                                           String birthday, int age, String residencePlace, String avatar) {
        User u = users.get(userId);
        u.username = username;
        u.gender = gender;
        u.signature = signature;
        u.birthday = birthday;
        u.age = age;
        u.residence_place = residencePlace;
        if (avatar != null) u.avatar_imgurl = avatar;
        u.update_time = String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The first sensitive word (seed.json sensitive_words) the text holds, or null. */
    public synchronized String sensitiveWord(String text) {
        if (text == null) return null;
        for (String w : sensitiveWords) {
            if (!w.isEmpty() && text.contains(w)) return w;
        }
        return null;
    }

    // ---- tokens ----

    /** The token record, or null when the token was never issued. */
    public synchronized Token token(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Issues a new token for a user; ttlMillis 0 = never expires. */
    public synchronized String issueToken(int userId, long ttlMillis) {
        Token t = new Token();
        t.token = UUID.randomUUID().toString().replace("-", "");
        t.userid = userId;
        t.expires_at = ttlMillis == 0 ? 0 : System.currentTimeMillis() + ttlMillis;
        tokens.put(t.token, t);
        return t.token;
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    // ---- mobile sign-in ----

    public synchronized Account account(String mobile) {
        return accounts.get(mobile);
    }

    /** Creates the account (and a new user) for a mobile number signing in for the first time. */
    public synchronized Account hostAccount(String hostUser) {
        for (Account a : accounts.values()) if (hostUser.equals(a.host_user)) return a;
        return null;
    }

    public synchronized Account createAccount(String mobile) {
        User u = new User();
        u.userid = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(10000) + 1;
        u.username = "用户" + mobile.substring(mobile.length() - 4);
        u.em_username = "em" + u.userid;
        u.gender = 0; // not chosen yet: the profile screen after the first sign-in asks
        users.put(u.userid, u);
        Account a = new Account();
        a.mobile = mobile;
        a.userid = u.userid;
        a.em_password = randomDigits(12);
        accounts.put(mobile, a);
        return a;
    }

    public synchronized void setPassword(String mobile, String password) {
        accounts.get(mobile).password = password;
    }

    /** Stores a new random 6-digit code for the number, replacing any earlier one. */
    public synchronized SmsCode newSmsCode(String mobile, long ttlMillis) {
        SmsCode c = new SmsCode(randomDigits(6), System.currentTimeMillis() + ttlMillis);
        smsCodes.put(mobile, c);
        return c;
    }

    /** The code last sent to the number, or null. */
    public synchronized SmsCode smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A used code cannot sign in again. */
    public synchronized void removeSmsCode(String mobile) {
        smsCodes.remove(mobile);
    }

    /** A password-reset token for the number (after its code was checked). */
    public synchronized String newResetToken(String mobile) {
        String t = UUID.randomUUID().toString().replace("-", "");
        resetTokens.put(mobile, t);
        return t;
    }

    /** True once when the token is the one issued for the number; it is then used up. */
    public synchronized boolean useResetToken(String mobile, String token) {
        if (token == null || token.isEmpty() || !token.equals(resetTokens.get(mobile))) return false;
        resetTokens.remove(mobile);
        return true;
    }

    private String randomDigits(int n) {
        StringBuilder b = new StringBuilder(n);
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    // ---- per-user integer properties ----

    /** A user's property; 0 when never set. */
    public synchronized int property(int userId, String key) {
        return properties.getOrDefault(userId, Map.of()).getOrDefault(key, 0);
    }

    public synchronized void setProperty(int userId, String key, int value) {
        properties.computeIfAbsent(userId, k -> new HashMap<>()).put(key, value);
    }

    // ---- follows ----

    public synchronized List<Integer> following(int userId) {
        return new ArrayList<>(follows.getOrDefault(userId, Set.of()));
    }

    public synchronized List<Integer> fans(int userId) {
        List<Integer> fans = new ArrayList<>();
        follows.forEach((uid, ids) -> { if (ids.contains(userId)) fans.add(uid); });
        return fans;
    }

    public synchronized void follow(int userId, int targetId, boolean follow) {
        Set<Integer> ids = follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        if (follow) ids.add(targetId); else ids.remove(targetId);
    }

    // ---- IM accounts (ImRoutes) ----

    /** The user whose IM name this is, or null. */
    public synchronized User userByEmName(String emUsername) {
        for (User u : users.values()) if (emUsername.equals(u.em_username)) return u;
        return null;
    }

    /** The sign-in account of the user (it holds the IM password), or null. */
    public synchronized Account accountOf(int userId) {
        for (Account a : accounts.values()) if (a.userid == userId) return a;
        return null;
    }

    // ---- profiles (ProfileRoutes) ----

    /** Every user, in seed/creation order. */
    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** A gift given: from sender to receiver in room rid, worth value coins, at time (ms). */
    public static class GiftRecord {
        public int from;
        public int to;
        public String rid = "";
        public long value;
        public long time;
    }

    private final List<GiftRecord> giftRecords = new ArrayList<>();

    public synchronized void recordGift(int from, int to, String rid, long value) {
        GiftRecord g = new GiftRecord();
        g.from = from;
        g.to = to;
        g.rid = rid;
        g.value = value;
        g.time = System.currentTimeMillis();
        giftRecords.add(g);
    }

    public synchronized List<GiftRecord> giftRecords() {
        return new ArrayList<>(giftRecords);
    }

    /** Claims left in today's pool of the coin event (WebRoutes, /sales/spcevent/getcoin). */
    public int spcCoinPool = WebRoutes.DAILY_POOL;

    /** The voice rooms by id (RoomRoutes), seeded from seed.json's "rooms". */
    public final Map<String, RoomRoutes.Room> rooms = new java.util.concurrent.ConcurrentHashMap<>();

    /** The live anchor of each video room by room id (VideoRoutes). */
    public final Map<String, Integer> videoLive = new java.util.concurrent.ConcurrentHashMap<>();

    /** The love team of each anchor by the anchor's user id (VideoRoutes). */
    public final Map<Integer, VideoRoutes.LoveTeam> loveTeams = new HashMap<>();

    /** Voice-card words saved by /app/soundtone/saveword (SoundtoneRoutes), by userid: {word, tags}; FindRoutes shows them on the card until a new recording. */
    public final Map<Integer, String[]> soundtoneSaved = new java.util.concurrent.ConcurrentHashMap<>();

    /** The skills anchors publish in the order hall (OrderRoutes), seeded from seed.json's "order_skills". */
    public final List<OrderRoutes.Skill> orderSkills = new ArrayList<>();
}
