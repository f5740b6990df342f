/*
 * Part of the backend stand-in (stubs/server): voc.php, the vocabulary diagnosis and word task service.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Voc {

    // ---- Vocabulary diagnosis (DiagnoseWordsActivity, DiagnoseWordsGuestActivity, DWReportHomeActivity,
    // DiagnoseWordsFragment). A word counts as known when rated 认识 or better (option >= 3).

    /** seed/diagnose_words.json: the words (band2 1-3 CET-4, 4-6 CET-6) and each kind's size by level. */
    static final JSONObject DIAGNOSE = (JSONObject) Seed.load("diagnose_words.json");
    /** The zones of arrays.xml cet_level, and the vocabulary where each but the first begins (cet4/6_w_level_range). */
    static final String[] ZONES = {"高危区", "危险区", "安全区", "神鱿区"};
    static final int[][] ZONE_FROM = {{2500, 3500, 4500}, {3500, 4500, 5500}};
    /** The vocabulary estimated for every word known, by level. */
    static final int[] SCALE = {5500, 6500};
    /** First rounds answered well enough (4 in 5 known), waiting for their second round, by report_id. */
    static final Map<String, JSONObject> PENDING = new LinkedHashMap<>();
    static int lastId;
    /** Every vocabulary report made, oldest first. */
    public static final List<JSONObject> REPORTS = new ArrayList<>();

    public Object getWordList(Req req) {
        List<JSONObject> words = words(req.get("band", "1"));
        Collections.shuffle(words);
        return Json.ok(words.subList(0, Math.min(req.num("num", 10), words.size())));
    }

    public Object submitDiaAnswer(Req req) {
        JSONArray answers = JSON.parseArray(req.get("data", "[]"));
        if (answers.isEmpty() || word(answers.getJSONObject(0).getString("wid")) == null) {
            return Json.err("诊断数据错误");
        }
        JSONObject diagnosis = PENDING.remove(req.get("report_id", ""));
        if (diagnosis == null) {
            diagnosis = new JSONObject();
            diagnosis.put("first", answers);
            diagnosis.put("time_exp", 0);
            diagnosis.put("level", level(word(answers.getJSONObject(0).getString("wid"))));
        } else {
            diagnosis.put("second", answers);
        }
        diagnosis.put("time_exp", diagnosis.getIntValue("time_exp") + req.num("time_exp", 0));
        if (!diagnosis.containsKey("second") && known(answers) * 5 >= answers.size() * 4) {
            List<JSONObject> harder = words(diagnosis.getString("level"));
            for (int i = 0; i < answers.size(); i++) {
                harder.remove(word(answers.getJSONObject(i).getString("wid")));
            }
            harder.sort(Comparator.comparing((JSONObject w) -> w.getString("star")).reversed());
            String reportId = String.valueOf(++lastId);
            PENDING.put(reportId, diagnosis);
            return Json.obj("flag", 0, "report_id", reportId, "data", harder.subList(0, Math.min(30, harder.size())));
        }
        return Json.ok(report(req.get("unionid", ""), diagnosis));
    }

    /** The latest report of the level, or "" when there is none. */
    public Object getReport(Req req) {
        JSONObject report = latest(req.get("unionid", ""), req.get("level", "1"));
        return Json.ok(report == null ? "" : report);
    }

    public Object getReportList(Req req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject report : REPORTS) {
            if (report.getString("unionid").equals(req.get("unionid", ""))) {
                list.add(report);
            }
        }
        return Json.ok(list);
    }

    public Object getReportDetail(Req req) {
        JSONObject report = latest(req.get("unionid", ""), req.get("level", "1"));
        return report == null ? Json.err("暂无诊断报告") : Json.ok(report);
    }

    /** The user's latest vocabulary report of a level, or null. */
    public static JSONObject latest(String unionid, String level) {
        JSONObject found = null;
        for (JSONObject report : REPORTS) {
            if (report.getString("unionid").equals(unionid) && report.getString("level").equals(level)) {
                found = report;
            }
        }
        return found;
    }

    /**
     * Builds and records the report: the vocabulary is the level's scale times the share of words known,
     * second-round words counting twice; each kind's mastered count is its size times the share known
     * of the words of that kind asked.
     */
    static JSONObject report(String unionid, JSONObject diagnosis) {
        String level = diagnosis.getString("level");
        int l = "2".equals(level) ? 1 : 0;
        JSONObject bases = DIAGNOSE.getJSONObject("bases").getJSONObject(level);
        Map<String, int[]> kinds = new LinkedHashMap<>();
        for (String kind : bases.keySet()) {
            kinds.put(kind, new int[2]);
        }
        int weighed = 0;
        int knownWeighed = 0;
        for (String round : new String[]{"first", "second"}) {
            JSONArray answers = diagnosis.getJSONArray(round);
            for (int i = 0; answers != null && i < answers.size(); i++) {
                JSONObject word = word(answers.getJSONObject(i).getString("wid"));
                if (word == null) {
                    continue;
                }
                int weight = round.equals("first") ? 1 : 2;
                int known = answers.getJSONObject(i).getIntValue("option") >= 3 ? 1 : 0;
                weighed += weight;
                knownWeighed += weight * known;
                for (String kind : new String[]{kind(word), word.getString("hard")}) {
                    kinds.get(kind)[0]++;
                    kinds.get(kind)[1] += known;
                }
            }
        }
        int vocabulary = weighed == 0 ? 0 : Math.round((float) SCALE[l] * knownWeighed / weighed);
        int zone = 0;
        while (zone < 3 && vocabulary >= ZONE_FROM[l][zone]) {
            zone++;
        }
        JSONObject report = new JSONObject(true);
        report.put("report_id", String.valueOf(++lastId));
        report.put("unionid", unionid);
        report.put("level", level);
        report.put("dia_time", String.valueOf(System.currentTimeMillis() / 1000));
        report.put("time_exp", diagnosis.getString("time_exp"));
        report.put("vocabulary", String.valueOf(vocabulary));
        report.put("vocname", ZONES[zone]);
        for (Map.Entry<String, int[]> kind : kinds.entrySet()) {
            int base = bases.getIntValue(kind.getKey());
            int[] asked = kind.getValue();
            report.put(kind.getKey(), String.valueOf(asked[0] == 0 ? 0 : Math.round((float) base * asked[1] / asked[0])));
            report.put(kind.getKey() + "_base", String.valueOf(base));
        }
        REPORTS.add(report);
        return report;
    }

    static int known(JSONArray answers) {
        int known = 0;
        for (int i = 0; i < answers.size(); i++) {
            known += answers.getJSONObject(i).getIntValue("option") >= 3 ? 1 : 0;
        }
        return known;
    }

    /** The seed words of a level ("1" CET-4, "2" CET-6). */
    static List<JSONObject> words(String level) {
        List<JSONObject> words = new ArrayList<>();
        JSONArray all = DIAGNOSE.getJSONArray("words");
        for (int i = 0; i < all.size(); i++) {
            if (level(all.getJSONObject(i)).equals(level)) {
                words.add(all.getJSONObject(i));
            }
        }
        return words;
    }

    static JSONObject word(String wid) {
        JSONArray all = DIAGNOSE.getJSONArray("words");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getString("wid").equals(wid)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    static String level(JSONObject word) {
        return word.getIntValue("band2") <= 3 ? "1" : "2";
    }

    /** band2 1/4 必修词 bx, 2/5 提分词 gp, 3/6 高分词 gf, as the diagnosis screens label them. */
    static String kind(JSONObject word) {
        return new String[]{"bx", "gp", "gf"}[(word.getIntValue("band2") - 1) % 3];
    }
}
