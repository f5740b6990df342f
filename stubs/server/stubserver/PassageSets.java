/*
 * Part of the backend stand-in (stubs/server): the practice sets of listening.php and read.php.
 * Seed: by level ("1" CET-4, "2" CET-6) a list of sets, each a list of passages with their questions
 * (son). A round of practice walks through a level's sets in order; baseData.php setLoopStart starts
 * a new one. A submitted set becomes a Store.Attempt marked against the seed keys.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PassageSets {
    /** The section's full score. */
    static final int FULL = 249;

    final String itemType;
    final JSONObject seed;
    /** The test point id of the report's skill1 … skill4; null counts every question. */
    final String[] skills;

    PassageSets(String itemType, String seed, String... skills) {
        this.itemType = itemType;
        this.seed = (JSONObject) Seed.load(seed);
        this.skills = skills;
    }

    static String level(Req req) {
        JSONObject user = Store.user(req);
        return req.get("level", user == null ? "1" : PracticeSets.level(user));
    }

    /** The user's sets at the level in the current round. */
    int done(String unionid, String level) {
        int done = 0;
        for (Store.Attempt attempt : BaseData.round(unionid, itemType)) {
            done += level.equals(attempt.level) ? 1 : 0;
        }
        return done;
    }

    /** The next set of the user's round at their level, or flag 1 once the round is done. */
    Object getList(Req req) {
        String level = level(req);
        JSONArray sets = seed.getJSONArray(level);
        int done = done(req.get("unionid"), level);
        if (done >= sets.size()) {
            return Json.obj("flag", 1, "data", "");
        }
        return Json.ok(Json.obj("task_no", String.valueOf(done + 1), "result", Collections.singletonList(sets.get(done))));
    }

    /** Marks the submitted answers against the keys and records the set. */
    Object submit(Req req) {
        JSONObject data = JSON.parseObject(req.get("data"));
        Store.Attempt attempt = new Store.Attempt();
        attempt.unionid = req.get("unionid");
        attempt.itemType = itemType;
        attempt.taskNo = data.getString("task_no");
        attempt.timeExp = data.getIntValue("time_exp");
        int right = 0;
        for (Object content : data.getJSONArray("result")) {
            String parentid = ((JSONObject) content).getString("parentid");
            for (String level : seed.keySet()) {
                for (Object set : seed.getJSONArray(level)) {
                    for (Object passage : (JSONArray) set) {
                        if (((JSONObject) passage).getString("parentid").equals(parentid)) {
                            attempt.level = level;
                            attempt.items.add((JSONObject) passage);
                        }
                    }
                }
            }
            for (Object son : ((JSONObject) content).getJSONArray("son")) {
                String itemId = ((JSONObject) son).getString("item_id");
                String answer = ((JSONObject) son).getString("answer");
                boolean ok = answer != null && answer.equals(question(attempt.items, itemId).getString("keys"));
                attempt.answers.put(itemId, answer);
                attempt.right.put(itemId, ok);
                right += ok ? 1 : 0;
            }
        }
        attempt.score = Math.round(FULL * right / (double) attempt.right.size());
        Store.ATTEMPTS.add(attempt);
        return Json.ok(Json.obj("score", String.valueOf((int) attempt.score), "right", right, "item_num", attempt.right.size()));
    }

    static JSONObject question(List<JSONObject> passages, String itemId) {
        for (JSONObject passage : passages) {
            for (Object son : passage.getJSONArray("son")) {
                if (((JSONObject) son).getString("item_id").equals(itemId)) {
                    return (JSONObject) son;
                }
            }
        }
        throw new IllegalArgumentException("no item " + itemId);
    }

    /** The report over all the user's sets at their level; [] before the first. */
    Object getReport(Req req) {
        String level = level(req);
        int items = 0, right = 0, seconds = 0;
        int[] correct = new int[4], num = new int[4];
        for (Store.Attempt attempt : Store.attempts(req.get("unionid"), itemType)) {
            if (!level.equals(attempt.level)) {
                continue;
            }
            seconds += attempt.timeExp;
            for (String itemId : attempt.right.keySet()) {
                boolean ok = attempt.right.get(itemId);
                String point = question(attempt.items, itemId).getJSONArray("new_test_point_id").getString(0);
                for (int s = 0; s < 4; s++) {
                    if (skills[s] == null || skills[s].equals(point)) {
                        num[s]++;
                        correct[s] += ok ? 1 : 0;
                    }
                }
                items++;
                right += ok ? 1 : 0;
            }
        }
        if (items == 0) {
            return Json.ok(new JSONArray());
        }
        long score = Math.round(FULL * right / (double) items);
        JSONObject report = new JSONObject(true);
        report.put("level", level);
        report.put("task_no", String.valueOf(done(req.get("unionid"), level) + 1));
        report.put("score", String.valueOf(score));
        report.put("sectionFull", String.valueOf(FULL));
        report.put("accuracy", String.valueOf(right));
        report.put("item_num", String.valueOf(items));
        report.put("tra_time", String.valueOf(seconds));
        for (int s = 0; s < 4; s++) {
            report.put("skill" + (s + 1) + "_correct", String.valueOf(correct[s]));
            report.put("skill" + (s + 1) + "_num", String.valueOf(num[s]));
        }
        report.put("safe_area", "149");
        report.put("vocname", score >= 149 ? "安全区" : score >= 100 ? "危险区" : "高危区");
        return Json.ok(report);
    }

    /** One point (ScoreHistory) per submitted set at the level, newest first. */
    Object getScoreHistory(Req req) {
        String level = level(req);
        List<Object> points = new ArrayList<>();
        for (Store.Attempt attempt : Store.attempts(req.get("unionid"), itemType)) {
            if (level.equals(attempt.level)) {
                points.add(0, Json.obj("taskNoStr", String.valueOf(points.size() + 1), "score", String.valueOf((int) attempt.score),
                        "itemType", itemType, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(attempt.time))));
            }
        }
        return Json.ok(points);
    }
}
