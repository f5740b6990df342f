/*
 * Part of the backend stand-in (stubs/server): listening.php, listening practice.
 * Each public method taking a Req answers the func (or path) of its name.
 * Seed: seed/listening.json, by level ("1" CET-4, "2" CET-6) a list of sets, each a list of passages
 * (ListenMain) with their questions (son). A round of practice walks through a level's sets in order;
 * baseData.php setLoopStart starts a new one. Submitted sets are Store.ATTEMPTS of item type "1".
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Listening {
    static final JSONObject SEED = (JSONObject) Seed.load("listening.json");
    /** The listening section's full score. */
    static final int FULL = 249;
    /** The skill pack (2, 3, 4 as ListenReport's skillN) of each test point id. */
    static final List<String> SKILLS = Arrays.asList("31", "43", "47");

    static String level(Req req) {
        JSONObject user = Store.user(req);
        return req.get("level", user == null ? "1" : PracticeSets.level(user));
    }

    /** The next set of the user's round at their level, or flag 1 once the round is done. */
    public Object getList(Req req) {
        String level = level(req);
        JSONArray sets = SEED.getJSONArray(level);
        int done = done(req.get("unionid"), level);
        if (done >= sets.size()) {
            return Json.obj("flag", 1, "data", "");
        }
        return Json.ok(Json.obj("result", Collections.singletonList(sets.get(done)), "task_no", String.valueOf(done + 1)));
    }

    /** Marks the submitted answers (ListenSubmit) against the keys and records the set. */
    public Object submitAnswer(Req req) {
        JSONObject data = JSON.parseObject(req.get("data"));
        Store.Attempt attempt = new Store.Attempt();
        attempt.unionid = req.get("unionid");
        attempt.itemType = "1";
        attempt.taskNo = data.getString("task_no");
        attempt.timeExp = data.getIntValue("time_exp");
        int right = 0;
        for (Object content : data.getJSONArray("result")) {
            String parentid = ((JSONObject) content).getString("parentid");
            for (String level : SEED.keySet()) {
                for (Object set : SEED.getJSONArray(level)) {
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

    /** The sets of the level the user submitted in the current round (baseData.php setLoopStart). */
    static int done(String unionid, String level) {
        int done = 0;
        for (Store.Attempt attempt : BaseData.round(unionid, "1")) {
            done += level.equals(attempt.level) ? 1 : 0;
        }
        return done;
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

    /** The report (ListenReport) over all the user's sets at their level; [] before the first. */
    public Object getReport(Req req) {
        String level = level(req);
        int items = 0, right = 0, seconds = 0;
        int[] correct = new int[5], num = new int[5];
        for (Store.Attempt attempt : Store.attempts(req.get("unionid"), "1")) {
            if (!level.equals(attempt.level)) {
                continue;
            }
            seconds += attempt.timeExp;
            for (String itemId : attempt.right.keySet()) {
                boolean ok = attempt.right.get(itemId);
                int skill = 2 + SKILLS.indexOf(question(attempt.items, itemId).getJSONArray("new_test_point_id").getString(0));
                if (skill > 1) {
                    num[skill]++;
                    correct[skill] += ok ? 1 : 0;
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
        num[1] = items; // skill1: every question
        correct[1] = right;
        for (int s = 1; s <= 4; s++) {
            report.put("skill" + s + "_correct", String.valueOf(correct[s]));
            report.put("skill" + s + "_num", String.valueOf(num[s]));
        }
        report.put("safe_area", "149");
        report.put("vocname", score >= 149 ? "安全区" : score >= 100 ? "危险区" : "高危区");
        return Json.ok(report);
    }

    /** One point (ScoreHistory) per submitted set at the level, newest first. */
    public Object getScoreHistory(Req req) {
        String level = level(req);
        List<Object> points = new ArrayList<>();
        for (Store.Attempt attempt : Store.attempts(req.get("unionid"), "1")) {
            if (level.equals(attempt.level)) {
                points.add(0, Json.obj("taskNoStr", String.valueOf(points.size() + 1), "score", String.valueOf((int) attempt.score),
                        "itemType", "1", "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(attempt.time))));
            }
        }
        return Json.ok(points);
    }

    /** The offline audio packs: source/audio.zip (every passage's audio) and item/audio.zip (every question's). */
    static byte[] audioPack(String path) throws Exception {
        boolean source = path.equals("/source/audio.zip");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String level : SEED.keySet()) {
                for (Object set : SEED.getJSONArray(level)) {
                    for (Object passage : (JSONArray) set) {
                        for (Object son : source ? Collections.singletonList(passage) : ((JSONObject) passage).getJSONArray("son")) {
                            zip.putNextEntry(new ZipEntry("audio/" + ((JSONObject) son).getString(source ? "source_id" : "item_id") + ".mp3"));
                            zip.write(Media.wav());
                        }
                    }
                }
            }
        }
        return out.toByteArray();
    }
}
