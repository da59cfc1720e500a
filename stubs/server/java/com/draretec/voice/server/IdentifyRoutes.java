// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The real-name check of the ID scan (SyIDScanActivity): the name and ID number read from the card and
 * the score of the face check against it. A score of at least {@link #PASS_SCORE} verifies the user
 * (auth_model 2 in the profile). The ID photo upload of the settings screen is IdentityRoutes.
 */
final class IdentifyRoutes {

    /** The face-match score (0-100) from which the face is taken as the card holder's. */
    static final double PASS_SCORE = 80;

    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dXx]$");

    private final ApiServer server;
    /** user -> the verified {realname, idcard_num, score}. */
    private final Map<Integer, JsonObject> certs = new HashMap<>();

    private IdentifyRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        IdentifyRoutes r = new IdentifyRoutes(server);
        server.route("/ucenter/user/cert", r::submitCert);
    }

    /**
     * POST /ucenter/user/cert form: username (the name on the card), userid (its 18-character ID number),
     * score (the face check's) -> {"is_auth":1} verified, {"is_auth":0} the face did not match.
     */
    synchronized Object submitCert(ApiServer.Call call) throws ApiServer.ApiException {
        int uid = server.requireLogin(call);
        String name = call.require("username");
        String number = call.require("userid");
        if (!ID_NUMBER.matcher(number).matches()) {
            throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "身份证号格式错误 / invalid ID number");
        }
        double score;
        try {
            score = Double.parseDouble(call.require("score"));
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "参数错误 / invalid score");
        }
        JsonObject answer = new JsonObject();
        boolean pass = score >= PASS_SCORE;
        answer.addProperty("is_auth", pass ? 1 : 0);
        if (pass) {
            ServerState state = server.state();
            synchronized (state) {
                state.user(uid).auth_model = 2;
            }
            JsonObject cert = new JsonObject();
            cert.addProperty("realname", name);
            cert.addProperty("idcard_num", number);
            cert.addProperty("score", score);
            certs.put(uid, cert);
        }
        return answer;
    }
}
