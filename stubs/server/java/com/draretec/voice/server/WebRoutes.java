// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * The H5 pages: the app's static pages under /h5/ (agreements, the coin event page that calls the
 * JS API of SyWebJsFragment) and the coin event's claim, /sales/spcevent/getcoin. Each signed-in
 * user claims once a day (4022 after that); the day's pool holds {@link ServerState#spcCoinPool}
 * claims (4023 once they are gone); a claim adds {@link #COINS} to the user's "gold".
 * The hezi SDK's pages (HdhzUtils.goSign): /hezi/trigger answers the rule of the event, whose
 * action is the sign-in page /hezi/sign.html; the "checkin" event signs the user in for the day.
 */
final class WebRoutes {

    static final int ALREADY_CLAIMED = 4022;
    static final int POOL_EMPTY = 4023;
    static final int COINS = 100;
    static final int DAILY_POOL = 50;

    private final ApiServer server;
    private final Set<Integer> claimedToday = new HashSet<>();
    /** Hezi check-in days by the SDK's username (the app's userid). */
    private final Map<String, Set<LocalDate>> signDays = new java.util.HashMap<>();
    private LocalDate day;

    private WebRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        WebRoutes r = new WebRoutes(server);
        server.route("/sales/spcevent/getcoin", r::getCoin);
        server.route("/hezi/trigger", r::heziTrigger);
        server.route("/hezi/sign.html", r::heziSign);
        for (String page : new String[]{"privacy", "norms", "spcevent"}) {
            server.route("/h5/" + page + ".html", call -> page(page));
        }
    }

    private Object getCoin(ApiServer.Call call) throws ApiServer.ApiException {
        int userId = server.requireLogin(call);
        ServerState state = server.state();
        synchronized (state) {
            LocalDate today = LocalDate.now();
            if (!today.equals(day)) {
                if (day != null) state.spcCoinPool = DAILY_POOL;
                day = today;
                claimedToday.clear();
            }
            if (claimedToday.contains(userId)) {
                throw new ApiServer.ApiException(ALREADY_CLAIMED, "您已经领取过了 / already claimed today");
            }
            if (state.spcCoinPool <= 0) {
                throw new ApiServer.ApiException(POOL_EMPTY, "今天的蜜豆已经抢完 / today's coins are gone");
            }
            state.spcCoinPool--;
            claimedToday.add(userId);
            state.setProperty(userId, "gold", state.property(userId, "gold") + COINS);
        }
        return Map.of();
    }

    /**
     * POST (JSON) key, code (event: "login" or "checkin"), username, mobile, uid: the rule, unwrapped;
     * no icon and icon_size 2: the SDK opens the action page at once.
     */
    private Object heziTrigger(ApiServer.Call call) throws ApiServer.ApiException {
        String user = call.require("username");
        String code = call.require("code");
        synchronized (signDays) {
            if (code.equals("checkin")) signDays.computeIfAbsent(user, k -> new HashSet<>()).add(LocalDate.now());
        }
        String rule = new com.google.gson.Gson().toJson(Map.of("action", call.baseUrl + "/hezi/sign.html?username=" + user,
                "icon_size", 2, "content", "event " + code));
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(rule);
    }

    private Object heziSign(ApiServer.Call call) throws ApiServer.ApiException {
        String user = call.require("username");
        int days;
        synchronized (signDays) {
            days = signDays.getOrDefault(user, Set.of()).size();
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>每日签到</title></head>"
                        + "<body><h1>每日签到</h1><p>已签到 " + days + " 天</p></body></html>");
    }

    /** A page shipped beside this class (resources h5/NAME.html). */
    static MockResponse page(String name) {
        try (InputStream in = WebRoutes.class.getResourceAsStream("h5/" + name + ".html")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
