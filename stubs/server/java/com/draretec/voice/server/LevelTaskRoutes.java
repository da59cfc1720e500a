// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Levels and daily tasks. User level N covers level points N*100..N*100+99 (coins spent), streamer
 * level N (from 1) covers N*1000..N*1000+999 shine; a user's points lie in the middle of the range of
 * the level the user has, and go out with the user's info as level_point and streamer_level_point.
 * Daily tasks keep per-user progress here: status 1 not finished, 2 reward claimable, 3 claimed; a
 * claimed reward adds its coins to the property "gold" once.
 */
final class LevelTaskRoutes {

    static final int TASK_NOT_FINISHED = 4010;
    static final int TASK_REWARD_CLAIMED = 4011;

    private static final int LEVEL_STEP = 100;
    private static final int SHINE_STEP = 1000;
    private static final String[] PRIVILEGES = {"专属勋章", "进场特效", "专属座驾"};

    /** id, task_type, complete_criteria, reward coins; names beside them. */
    private static final int[][] TASKS = {{1, 1, 1, 10}, {2, 2, 3, 20}};
    private static final String[] TASK_NAMES = {"在房间停留", "在房间发言"};

    /** userid -> task id -> {complete_num, claimed 0/1}. */
    private final Map<Integer, Map<Integer, int[]>> progress = new HashMap<>();

    private LevelTaskRoutes() {}

    static void register(ApiServer server) {
        LevelTaskRoutes r = new LevelTaskRoutes();
        server.route("/ucenter/user/info", call -> {
            JsonObject user = (JsonObject) server.userInfo(call);
            ServerState.User u = server.state().user(user.get("userid").getAsInt());
            user.addProperty("level_point", u.level * LEVEL_STEP + LEVEL_STEP / 2);
            user.addProperty("streamer_level_point", u.is_streamer == 1 ? u.streamer_level * SHINE_STEP + SHINE_STEP / 2 : 0);
            return user;
        });
        server.route("/ucenter/level", call -> {
            server.requireLogin(call);
            List<Object> list = new ArrayList<>();
            for (int n = 0; n <= 60; n++) {
                list.add(map("level", n, "level_name", "Lv." + n, "min_coin_cost", n * LEVEL_STEP, "max_coin_cost", n * LEVEL_STEP + LEVEL_STEP - 1));
            }
            return map("list", list);
        });
        server.route("/ucenter/streamerlevel", call -> {
            server.requireLogin(call);
            List<Object> list = new ArrayList<>();
            for (int n = 1; n <= 30; n++) {
                list.add(map("level", n, "level_name", "Lv." + n, "icon", "", "min_shine", n * SHINE_STEP, "max_shine", n * SHINE_STEP + SHINE_STEP - 1));
            }
            return map("list", list);
        });
        server.route("/ucenter/vipright", call -> {
            server.requireLogin(call);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < PRIVILEGES.length; i++) {
                list.add(map("name", PRIVILEGES[i], "icon", call.absolute("/static/privilege_" + (i + 1) + ".png")));
            }
            return map("list", list);
        });
        server.route("/sales/dailytask/list", call -> r.tasks(server.requireLogin(call), call));
        server.route("/sales/dailytask/log", call -> r.report(server.requireLogin(call), call));
        server.route("/sales/dailytask/reward", call -> r.reward(server, server.requireLogin(call), call));
    }

    private synchronized int[] state(int userId, int taskId) {
        return progress.computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(taskId, k -> new int[2]);
    }

    private int status(int[] task, int[] state) {
        return state[1] == 1 ? 3 : state[0] >= task[2] ? 2 : 1;
    }

    /** GET /sales/dailytask/list -> {"list":[{id,name,icon,complete_num,complete_criteria,rewards,status}]} */
    private synchronized Object tasks(int userId, ApiServer.Call call) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < TASKS.length; i++) {
            int[] t = TASKS[i];
            int[] s = state(userId, t[0]);
            list.add(map("id", t[0], "name", TASK_NAMES[i], "icon", call.absolute("/static/task_" + t[0] + ".png"),
                    "complete_num", s[0], "complete_criteria", t[2], "rewards", "金币x" + t[3], "status", status(t, s)));
        }
        return map("list", list);
    }

    /** GET /sales/dailytask/log?task_type&giftid&giftnum&anchor_id: progress on the tasks of that type (giftnum, else 1). */
    private synchronized Object report(int userId, ApiServer.Call call) throws ApiServer.ApiException {
        int type = call.requireInt("task_type");
        int count = call.param("giftnum").isEmpty() ? 0 : call.requireInt("giftnum");
        for (int[] t : TASKS) {
            if (t[1] == type) {
                int[] s = state(userId, t[0]);
                s[0] = Math.min(t[2], s[0] + Math.max(count, 1));
            }
        }
        return null;
    }

    /** GET /sales/dailytask/reward?task_id -> the reward text; unfinished or already claimed: an error. */
    private synchronized Object reward(ApiServer server, int userId, ApiServer.Call call) throws ApiServer.ApiException {
        int id = call.requireInt("task_id");
        for (int[] t : TASKS) {
            if (t[0] != id) continue;
            int[] s = state(userId, id);
            int status = status(t, s);
            if (status == 1) throw new ApiServer.ApiException(TASK_NOT_FINISHED, "任务未完成 / task not finished");
            if (status == 3) throw new ApiServer.ApiException(TASK_REWARD_CLAIMED, "奖励已领取 / reward already claimed");
            s[1] = 1;
            server.state().setProperty(userId, "gold", server.state().property(userId, "gold") + t[3]);
            return "金币x" + t[3];
        }
        throw new ApiServer.ApiException(ApiServer.BAD_PARAM, "任务不存在 / no such task");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
