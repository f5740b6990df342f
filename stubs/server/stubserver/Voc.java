/*
 * Part of the backend stand-in (stubs/server): voc.php, the vocabulary diagnosis and word task service.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        int levelIndex = "2".equals(level) ? 1 : 0;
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
        int vocabulary = weighed == 0 ? 0 : Math.round((float) SCALE[levelIndex] * knownWeighed / weighed);
        int zone = 0;
        while (zone < 3 && vocabulary >= ZONE_FROM[levelIndex][zone]) {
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

    // ---- Word improvement plans and tasks (DWSetImproveActivity, DWImproveInfoActivity, ImproveWordsFragment,
    // ImproveWordsPart1/3Activity, ImproveWordsTips5Activity). A task is the plan's num words, given in groups of
    // GROUP: each group goes through Part1 to Part3, and Part3's real-exam items are marked when it is submitted.

    /** seed/improve_words.json: the task words (band2 as in diagnose_words.json), each with a past-exam sentence. */
    static final JSONArray IMPROVE = ((JSONObject) Seed.load("improve_words.json")).getJSONArray("words");
    static final int GROUP = 10;
    /** Word plans by unionid. */
    static final Map<String, Plan> PLANS = new LinkedHashMap<>();
    /** The words each user put in the oven (known), by unionid: no later group gives them again. */
    static final Map<String, Set<String>> KNOWN = new LinkedHashMap<>();
    /** Part3's wrong answers for the error drills: id, the item as given, item_answer, wid, wordBase (the word), unionid. */
    public static final List<JSONObject> ERRORS = new ArrayList<>();

    static class Plan {
        /** What setPlan and getPlan answer; task_no, group_no and vocabulary move as groups are submitted. */
        final JSONObject info = new JSONObject(true);
        String level;
        /** The next word of the level's seed words to give (they are given in turn, over again when all are given). */
        int next;
        /** The words of the group in hand, the words given in this task, and those answered right in it. */
        final List<String> group = new ArrayList<>();
        int given;
        int learnt;
    }

    /**
     * data: levelid (3/7 安全区, 4/8 神鱿区 of CET-4/CET-6), exm_time (yyyy-MM-dd), num (words a task). The words to
     * learn are the target zone's lowest vocabulary less the latest report's, num to a task, taken from the kinds'
     * words not yet mastered (bx, then gp, then gf).
     */
    public Object setPlan(Req req) throws Exception {
        String unionid = req.get("unionid", "");
        JSONObject data = JSON.parseObject(req.get("data", "{}"));
        String levelid = data.getString("levelid");
        String level = "7".equals(levelid) || "8".equals(levelid) ? "2" : "1";
        JSONObject report = latest(unionid, level);
        if (report == null) {
            return Json.err("请先完成词汇诊断");
        }
        if (PLANS.containsKey(unionid) && !done(PLANS.get(unionid))) {
            return Json.err("抱歉您有提分任务在进行，不能设置新的提分计划！");
        }
        int levelIndex = "2".equals(level) ? 1 : 0;
        int zone = "3".equals(levelid) || "7".equals(levelid) ? 2 : 3;
        int low = ZONE_FROM[levelIndex][zone - 1];
        int num = Integer.parseInt(data.getString("num").trim());
        int rest = Math.max(0, low - report.getIntValue("vocabulary"));
        Plan plan = new Plan();
        plan.level = level;
        JSONObject info = plan.info;
        info.put("levelid", levelid);
        info.put("levelidArr", Json.obj("id", levelid, "position", ZONES[zone], "low_num", low, "up_num", zone < 3 ? ZONE_FROM[levelIndex][zone] : SCALE[levelIndex]));
        long exam = new SimpleDateFormat("yyyy-MM-dd").parse(data.getString("exm_time")).getTime() / 1000;
        info.put("exm_time", String.valueOf(exam));
        info.put("end_time", String.valueOf(exam));
        info.put("num", num);
        info.put("taskNum", Math.max(1, (rest + num - 1) / num));
        for (String kind : new String[]{"bx", "gp", "gf"}) {
            int take = Math.min(rest, report.getIntValue(kind + "_base") - report.getIntValue(kind));
            info.put(kind, take);
            rest -= take;
        }
        info.put("task_no", 1);
        info.put("group_no", 1);
        info.put("vocabulary", report.getIntValue("vocabulary"));
        PLANS.put(unionid, plan);
        return Json.ok(info);
    }

    /** The plan with tag 0; tag 1 and no data without a plan, tag 2 once all its tasks are done. */
    public Object getPlan(Req req) {
        Plan plan = PLANS.get(req.get("unionid", ""));
        if (plan == null) {
            return Json.obj("flag", 0, "data", "", "tag", 1);
        }
        return done(plan) ? Json.obj("flag", 0, "data", "", "tag", 2, "err", "您的单词提分计划已全部完成")
                : Json.obj("flag", 0, "data", plan.info, "tag", 0);
    }

    public Object getTask(Req req) {
        Plan plan = PLANS.get(req.get("unionid", ""));
        if (plan == null || done(plan)) {
            return Json.ok("");
        }
        JSONObject info = plan.info;
        return Json.ok(Json.obj("levelidArr", info.get("levelidArr"), "plan", Json.obj("end_time", info.get("end_time")),
                "task", Json.obj("task_no", info.get("task_no"), "group_no", info.get("group_no"), "vocabulary", info.get("vocabulary")),
                "taskNum", info.get("taskNum")));
    }

    /** The words of the group in hand (tag 1), with the task and group numbers the submit sends back. */
    public Object startTask(Req req) {
        String unionid = req.get("unionid", "");
        Plan plan = PLANS.get(unionid);
        if (plan == null || done(plan)) {
            return Json.err("暂无提分任务");
        }
        if (plan.group.isEmpty()) {
            draw(plan, unionid);
        }
        return Json.obj("flag", 0, "tag", "1", "data", taskWords(plan.group), "taskData", taskData(plan));
    }

    public Object submitFilterWord(Req req) {
        String unionid = req.get("unionid", "");
        Plan plan = PLANS.get(unionid);
        if (plan == null || improveWord(req.get("wid", "")) == null) {
            return Json.err("暂无提分任务");
        }
        known(unionid).add(req.get("wid"));
        plan.group.remove(req.get("wid"));
        return Json.ok(req.get("wid"));
    }

    /** data: the group's words [{wid}]; answers their real-exam items. */
    public Object getTrueExamTask(Req req) {
        JSONArray wids = JSON.parseArray(req.get("data", "[]"));
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < wids.size(); i++) {
            JSONObject item = examItem(wids.getJSONObject(i).getString("wid"));
            if (item != null) {
                items.add(item);
            }
        }
        return Json.ok(items);
    }

    /**
     * data: the answers [{wid, item_id, itemanswer}], marked against the items' keys; a wrong one is recorded in
     * ERRORS. taskNum 1: the next group's words; 0: the task is done (data addVoc, vocabulary, num the target);
     * 4: so is the plan; 2: that group was submitted before.
     */
    public Object submitTrueExamTask(Req req) {
        String unionid = req.get("unionid", "");
        Plan plan = PLANS.get(unionid);
        if (plan == null || done(plan)) {
            return Json.err("暂无提分任务");
        }
        JSONObject info = plan.info;
        if (!info.getString("task_no").equals(req.get("task_no")) || !info.getString("group_no").equals(req.get("group_no"))) {
            return Json.obj("flag", 0, "taskNum", 2);
        }
        JSONArray answers = JSON.parseArray(req.get("data", "[]"));
        int right = 0;
        for (int i = 0; i < answers.size(); i++) {
            JSONObject item = examItem(answers.getJSONObject(i).getString("wid"));
            String answer = answers.getJSONObject(i).getString("itemanswer");
            if (item == null) {
                continue;
            }
            if (answer != null && answer.startsWith(item.getString("keys"))) {
                right++;
                continue;
            }
            JSONObject error = new JSONObject(true);
            error.put("id", nextErrorId());
            error.putAll(item);
            error.put("item_answer", answer);
            error.put("wordBase", improveWord(item.getString("wid")));
            error.put("unionid", unionid);
            ERRORS.add(error);
        }
        plan.learnt += right;
        info.put("vocabulary", info.getIntValue("vocabulary") + right);
        plan.group.clear();
        if (plan.given < info.getIntValue("num")) {
            info.put("group_no", info.getIntValue("group_no") + 1);
            draw(plan, unionid);
            return Json.obj("flag", 0, "taskNum", 1, "data", taskWords(plan.group), "taskData", taskData(plan));
        }
        Map<String, Object> end = Json.obj("addVoc", plan.learnt, "vocabulary", info.get("vocabulary"),
                "num", info.getJSONObject("levelidArr").get("low_num"));
        info.put("task_no", info.getIntValue("task_no") + 1);
        info.put("group_no", 1);
        plan.given = 0;
        plan.learnt = 0;
        return Json.obj("flag", 0, "taskNum", done(plan) ? 4 : 0, "data", end);
    }

    /** A page of the user's wrong words (ErrorsWordsActivity). */
    public Object getErrorListData(Req req) {
        return errorPage(ERRORS, req);
    }

    public Object cancelErrorList(Req req) {
        return cancelError(ERRORS, req);
    }

    static int lastErrorId;
    static final int ERROR_PAGE = 10;

    static String nextErrorId() {
        return String.valueOf(++lastErrorId);
    }

    /** The user's errors of a list, page (from 1) of ERROR_PAGE, with pageNum (the pages) and sum. */
    static Object errorPage(List<JSONObject> errors, Req req) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject error : errors) {
            if (error.getString("unionid").equals(req.get("unionid"))) {
                mine.add(error);
            }
        }
        int from = Math.min((req.num("page", 1) - 1) * ERROR_PAGE, mine.size());
        return Json.obj("flag", 0, "data", mine.subList(from, Math.min(from + ERROR_PAGE, mine.size())),
                "pageNum", (mine.size() + ERROR_PAGE - 1) / ERROR_PAGE, "sum", mine.size());
    }

    /** Removes the user's error of the id. */
    static Object cancelError(List<JSONObject> errors, Req req) {
        for (JSONObject error : errors) {
            if (error.getString("id").equals(req.get("id")) && error.getString("unionid").equals(req.get("unionid"))) {
                errors.remove(error);
                return Json.ok(error.getString("id"));
            }
        }
        return Json.err("该题已移除");
    }

    static boolean done(Plan plan) {
        return plan.info.getIntValue("task_no") > plan.info.getIntValue("taskNum");
    }

    /** Gives the next group: up to GROUP of the task's words left, the level's words in turn, known words passed over. */
    static void draw(Plan plan, String unionid) {
        List<JSONObject> pool = improveWords(plan.level);
        int size = Math.min(GROUP, plan.info.getIntValue("num") - plan.given);
        for (int tries = 0; plan.group.size() < size && tries < pool.size(); tries++) {
            String wid = pool.get(plan.next++ % pool.size()).getString("wid");
            if (!known(unionid).contains(wid) && !plan.group.contains(wid)) {
                plan.group.add(wid);
            }
        }
        plan.given += size;
    }

    static Map<String, Object> taskData(Plan plan) {
        return Json.obj("task_no", plan.info.get("task_no"), "group_no", plan.info.get("group_no"));
    }

    static Set<String> known(String unionid) {
        if (!KNOWN.containsKey(unionid)) {
            KNOWN.put(unionid, new HashSet<String>());
        }
        return KNOWN.get(unionid);
    }

    static List<JSONObject> taskWords(List<String> wids) {
        List<JSONObject> words = new ArrayList<>();
        for (String wid : wids) {
            words.add(improveWord(wid));
        }
        return words;
    }

    static List<JSONObject> improveWords(String level) {
        List<JSONObject> words = new ArrayList<>();
        for (int i = 0; i < IMPROVE.size(); i++) {
            if (level(IMPROVE.getJSONObject(i)).equals(level)) {
                words.add(IMPROVE.getJSONObject(i));
            }
        }
        return words;
    }

    static JSONObject improveWord(String wid) {
        for (int i = 0; i < IMPROVE.size(); i++) {
            if (IMPROVE.getJSONObject(i).getString("wid").equals(wid)) {
                return IMPROVE.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A word's real-exam item (a choice, as Part3 shows item_subtype 4 with item_format 1): its past-exam sentence,
     * and for options the word with the next three words of its level, the word at the letter its place gives.
     */
    static JSONObject examItem(String wid) {
        JSONObject word = improveWord(wid);
        if (word == null) {
            return null;
        }
        List<JSONObject> pool = improveWords(level(word));
        int at = pool.indexOf(word);
        int key = at % 4;
        StringBuilder options = new StringBuilder();
        for (int k = 0; k < 4; k++) {
            String option = pool.get((at + (k - key + 4) % 4) % pool.size()).getString("word");
            options.append(k == 0 ? "" : "||").append("ABCD".charAt(k)).append(") ").append(option);
        }
        JSONObject item = new JSONObject(true);
        item.put("item_id", "9" + wid);
        item.put("wid", wid);
        item.put("item_name", "词汇真题");
        item.put("item_subtype", "4");
        item.put("item_format", "1");
        item.put("stem_text", word.getJSONObject("exam").getString("stem"));
        item.put("year_month", word.getJSONObject("exam").getString("year_month"));
        item.put("option_num", "4");
        item.put("option_list", options.toString());
        item.put("keys", String.valueOf("ABCD".charAt(key)));
        return item;
    }
}
