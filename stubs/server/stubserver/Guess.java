/*
 * Part of the backend stand-in (stubs/server): guess.php, the composition service.
 * Each public method taking a Req answers the func (or path) of its name.
 * Topics (past exam essays and forecast topics, each with its question and model essay) come from
 * seed/composition.json; the users' guesses and submitted essays are kept in memory.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Guess {
    private final JSONArray topics = (JSONArray) Seed.load("composition.json");
    /** Each user's chosen forecast topics (UserForecast rows), by unionid. */
    private final Map<String, List<JSONObject>> guesses = new LinkedHashMap<>();
    /** Submitted essays (CompositionUserWork rows), oldest first. */
    private final List<JSONObject> works = new ArrayList<>();
    private int nextId = 1;

    /** The past exam topics with their model essays (CompositionSampleFragment). */
    public Object getExampleList(Req req) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < topics.size(); i++) {
            if (!topics.getJSONObject(i).getBooleanValue("forecast")) {
                list.add(entry(topics.getJSONObject(i)));
            }
        }
        return Json.ok(list);
    }

    /** A topic's question (CompositionQuestion). */
    public Object getComposition(Req req) {
        JSONObject topic = topic(req.get("fid"));
        return topic == null ? Json.err("范文不存在") : Json.ok(part(topic, "question"));
    }

    /** A topic's model essay with its core words and sentences (CompositionModel). */
    public Object getExample(Req req) {
        JSONObject topic = topic(req.get("fid"));
        return topic == null ? Json.err("范文不存在") : Json.ok(part(topic, "example"));
    }

    /** The forecast topics by votes, the user's own guesses and the user's essays, newest first. */
    public Object getGuessList(Req req) {
        JSONObject user = Store.user(req);
        if (user == null) {
            return Json.err("用户不存在");
        }
        List<JSONObject> forecastList = new ArrayList<>();
        for (int i = 0; i < topics.size(); i++) {
            if (topics.getJSONObject(i).getBooleanValue("forecast")) {
                forecastList.add(entry(topics.getJSONObject(i)));
            }
        }
        forecastList.sort((a, b) -> b.getIntValue("unumber") - a.getIntValue("unumber"));
        for (int i = 0; i < forecastList.size(); i++) {
            forecastList.get(i).put("rank", String.valueOf(i + 1));
        }
        List<JSONObject> userWork = new ArrayList<>();
        for (JSONObject work : works) {
            if (work.getString("uid").equals(user.getString("id"))) {
                userWork.add(0, work);
            }
        }
        List<JSONObject> userForecast = guesses.get(req.get("unionid"));
        return Json.ok(Json.obj("forecastList", forecastList,
                "userForecast", userForecast == null ? new ArrayList<>() : userForecast, "userWork", userWork));
    }

    /** data: a JSON array of up to three forecast topic ids (empty places null); replaces the user's guesses. */
    public Object submitGuess(Req req) {
        JSONObject user = Store.user(req);
        if (user == null) {
            return Json.err("用户不存在");
        }
        List<JSONObject> chosen = new ArrayList<>();
        for (Object fid : JSON.parseArray(req.get("data", "[]"))) {
            if (fid == null || fid.toString().isEmpty()) {
                continue;
            }
            JSONObject topic = topic(fid.toString());
            if (topic == null || !topic.getBooleanValue("forecast")) {
                return Json.err("话题不存在");
            }
            JSONObject vote = new JSONObject(true);
            vote.put("id", String.valueOf(nextId++));
            vote.put("uid", user.getString("id"));
            vote.put("exam_time", topic.getString("exam_time"));
            vote.put("vote_time", now());
            vote.put("fid", topic.getString("id"));
            chosen.add(vote);
        }
        if (chosen.isEmpty() || chosen.size() > 3) {
            return Json.err("请选择1到3个话题");
        }
        guesses.put(req.get("unionid"), chosen);
        return Json.ok("");
    }

    /** An essay for topic fid, typed (content) or uploaded (the file part), to be corrected and sent to email. */
    public Object writeComposition(Req req) {
        JSONObject user = Store.user(req);
        if (user == null) {
            return Json.err("用户不存在");
        }
        if (topic(req.get("fid")) == null) {
            return Json.err("话题异常，请稍后再试");
        }
        Req.Part file = req.files.get("file");
        if (req.get("content", "").isEmpty() && (file == null || file.data.length == 0)) {
            return Json.err("请完成您的作文");
        }
        if (req.get("email", "").isEmpty()) {
            return Json.err("邮箱不能为空");
        }
        JSONObject work = new JSONObject(true);
        work.put("id", String.valueOf(nextId++));
        work.put("uid", user.getString("id"));
        work.put("fid", req.get("fid"));
        work.put("content", req.get("content", ""));
        if (file != null) {
            String path = "/composition/" + work.getString("id") + "_" + file.filename;
            Store.UPLOADS.put(path, file.data);
            work.put("doc_path", path);
        }
        work.put("email", req.get("email"));
        work.put("score", "");
        work.put("submit_time", now());
        work.put("correct_time", "");
        work.put("status", "1");
        works.add(work);
        return Json.ok("");
    }

    private JSONObject topic(String fid) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.getJSONObject(i).getString("id").equals(fid)) {
                return topics.getJSONObject(i);
            }
        }
        return null;
    }

    /** A list row (ConpostionModelItem, CompositionGuest); unumber counts the users who chose the topic. */
    private JSONObject entry(JSONObject topic) {
        JSONObject row = new JSONObject(true);
        for (String key : new String[]{"id", "forecast_name", "level", "topic_id", "topic_name", "exam_time", "status"}) {
            row.put(key, topic.get(key));
        }
        int votes = 0;
        for (List<JSONObject> chosen : guesses.values()) {
            for (JSONObject vote : chosen) {
                votes += vote.getString("fid").equals(topic.getString("id")) ? 1 : 0;
            }
        }
        row.put("unumber", String.valueOf(votes));
        row.put("iswin", "0");
        return row;
    }

    /** The topic's question or example object with the ids the app checks (fid). */
    private JSONObject part(JSONObject topic, String name) {
        JSONObject data = new JSONObject(true);
        data.put("id", topic.getString("id"));
        data.put("fid", topic.getString("id"));
        data.put("topic_id", topic.getString("topic_id"));
        data.put("level", topic.getString("level"));
        data.put("status", topic.getString("status"));
        data.putAll(topic.getJSONObject(name));
        return data;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
