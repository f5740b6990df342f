/*
 * Part of the backend stand-in (stubs/server): the practice sets of translation.php and write.php.
 * Seed: level -> tasks -> groups -> items; each item is a choice question whose "keys" is the right
 * option letter. A submitted group becomes a Store.Attempt scored from the chosen letters.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PracticeSets {
    /** The full score the home screens show beside the score. */
    static final int FULL = 107;

    final String itemType;
    final String seed;
    /** Report skill1, skill2 … by the item_subtype each stands for. */
    final String[] skills;

    PracticeSets(String itemType, String seed, String... skills) {
        this.itemType = itemType;
        this.seed = seed;
        this.skills = skills;
    }

    JSONArray tasks(String level) {
        JSONObject all = (JSONObject) Seed.load(seed);
        return all.containsKey(level) ? all.getJSONArray(level) : all.getJSONArray("1");
    }

    static String level(JSONObject user) {
        String level = user.getString("level");
        return level == null || level.isEmpty() ? "1" : level;
    }

    /** The tasks done in the user's current round. */
    int done(String unionid) {
        Set<String> taskNos = new LinkedHashSet<>();
        for (Store.Attempt attempt : BaseData.round(unionid, itemType)) {
            taskNos.add(attempt.taskNo);
        }
        return taskNos.size();
    }

    /** The next task of the round as {task_no, result: groups}; flag 1 once the round is done. */
    Object getList(Req req) {
        JSONObject user = Store.user(req);
        if (user == null) {
            return Json.err("请先登录");
        }
        JSONArray tasks = tasks(level(user));
        int done = done(req.get("unionid"));
        if (done >= tasks.size()) {
            return Json.obj("flag", 1, "data", new ArrayList<>());
        }
        return Json.ok(Json.obj("task_no", String.valueOf(done + 1), "result", tasks.get(done)));
    }

    /** Stores the chosen letters of one group; an item is right when its letter is the seed's keys. */
    Object submitAnswer(Req req) {
        JSONObject user = Store.user(req);
        JSONObject data = JSON.parseObject(req.get("data", "{}"));
        JSONArray result = data.getJSONArray("result");
        if (user == null || result == null || result.isEmpty()) {
            return Json.err("提交失败");
        }
        Map<String, JSONObject> items = new HashMap<>();
        for (Object task : tasks(level(user))) {
            for (Object group : (JSONArray) task) {
                for (Object item : (JSONArray) group) {
                    items.put(((JSONObject) item).getString("item_id"), (JSONObject) item);
                }
            }
        }
        Store.Attempt attempt = new Store.Attempt();
        attempt.unionid = req.get("unionid");
        attempt.itemType = itemType;
        attempt.level = level(user);
        attempt.taskNo = data.getString("task_no");
        attempt.timeExp = data.getIntValue("time_exp");
        int right = 0;
        for (Object o : result) {
            JSONObject answer = (JSONObject) o;
            JSONObject item = items.get(answer.getString("item_id"));
            if (item == null) {
                return Json.err("题目不存在");
            }
            boolean ok = item.getString("keys").equalsIgnoreCase(answer.getString("answer"));
            attempt.items.add(item);
            attempt.answers.put(item.getString("item_id"), answer.getString("answer"));
            attempt.right.put(item.getString("item_id"), ok);
            right += ok ? 1 : 0;
        }
        attempt.score = Math.round(FULL * right / (double) result.size());
        Store.ATTEMPTS.add(attempt);
        return Json.ok(Json.obj("score", String.valueOf((int) attempt.score), "right", right, "item_num", result.size()));
    }

    /** The report over all the user's sets of this type; [] before the first. */
    Object getReport(Req req) {
        JSONObject user = Store.user(req);
        List<Store.Attempt> attempts = user == null ? new ArrayList<Store.Attempt>() : Store.attempts(req.get("unionid"), itemType);
        if (attempts.isEmpty()) {
            return Json.ok(new ArrayList<>());
        }
        int num = 0, right = 0, time = 0;
        int[] skillNum = new int[4], skillRight = new int[4];
        for (Store.Attempt attempt : attempts) {
            time += attempt.timeExp;
            for (JSONObject item : attempt.items) {
                boolean ok = attempt.right.get(item.getString("item_id"));
                num++;
                right += ok ? 1 : 0;
                for (int s = 0; s < skills.length; s++) {
                    if (skills[s].equals(item.getString("item_subtype"))) {
                        skillNum[s]++;
                        skillRight[s] += ok ? 1 : 0;
                    }
                }
            }
        }
        double share = right / (double) num;
        Map<String, Object> report = Json.obj("id", String.valueOf(attempts.size()), "uid", user.getString("id"),
                "task_no", String.valueOf(done(req.get("unionid")) + 1), "level", level(user),
                "accuracy", String.valueOf(right), "item_num", String.valueOf(num),
                "score", String.valueOf(Math.round(FULL * share)), "sectionFull", String.valueOf(FULL),
                "tra_time", String.valueOf(time), "vocname", share >= 0.6 ? "安全区" : share >= 0.4 ? "危险区" : "高危区",
                "status", "1", "inserttime", date(attempts.get(attempts.size() - 1).time));
        for (int s = 0; s < 4; s++) {
            report.put("skill" + (s + 1) + "_correct", String.valueOf(skillRight[s]));
            report.put("skill" + (s + 1) + "_num", String.valueOf(skillNum[s]));
        }
        return Json.ok(report);
    }

    /** Each set's score, newest first (the chart reverses the list). */
    Object getScoreHistory(Req req) {
        List<Store.Attempt> attempts = Store.attempts(req.get("unionid", ""), itemType);
        List<Object> list = new ArrayList<>();
        for (int i = attempts.size() - 1; i >= 0; i--) {
            list.add(Json.obj("taskNoStr", String.valueOf(i + 1), "score", String.valueOf((int) attempts.get(i).score),
                    "itemType", itemType, "time", date(attempts.get(i).time)));
        }
        return Json.ok(list);
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
