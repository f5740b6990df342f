/*
 * Part of the backend stand-in (stubs/server): item.php, the listening diagnosis and listening task service.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Item {
    /** Listening diagnosis seed: question types, test points and items (band 1 first round, band 2 second round). */
    static final JSONObject DIAGNOSIS = (JSONObject) Seed.load("diagnose_listen.json");
    /** Accuracy (percent of questions right) from which a first round is followed by a second round. */
    static final int SECOND_ROUND_AT = 80;
    /**
     * Listening diagnosis reports, oldest first: id, uid, unionid, level (the user's), accuracy (percent),
     * vocname (one of arrays.xml cet_level, by cet_l_level_range), time_exp (s), dia_time (unix s) and
     * details (getReportDetail's rows: per test point accuracy with its question type ptid/ptname).
     */
    public static final List<JSONObject> REPORTS = new ArrayList<>();
    /** First rounds answered well enough, by the report_id that the second round's submit brings back. */
    private final Map<String, JSONArray> firstRounds = new HashMap<>();
    private int nextReportId = 1;

    public Object getListenItemList(Req req) {
        JSONArray items = new JSONArray();
        for (Object o : DIAGNOSIS.getJSONArray("items")) {
            JSONObject item = ((JSONObject) o).clone();
            if (item.getString("band").equals(req.get("band", "1")) && items.size() < req.num("num", 10)) {
                item.put("source_id", item.get("parentid"));
                JSONArray son = new JSONArray();
                for (Object q : item.getJSONArray("son")) {
                    JSONObject question = ((JSONObject) q).clone();
                    question.put("parent_id", item.get("parentid"));
                    question.put("test_point_name", JSON.toJSONString(new String[]{point(question).getString("name")}));
                    son.add(question);
                }
                item.put("son", son);
                items.add(item);
            }
        }
        return Json.ok(items);
    }

    /** Marks the answers against the seed keys; a first round at SECOND_ROUND_AT or more gets the band 2 items. */
    public Object submitDiaAnswer(Req req) {
        JSONObject user = Store.user(req);
        if (user == null) {
            return Json.err("请先登录");
        }
        String reportId = req.get("report_id");
        JSONArray answers = reportId == null ? new JSONArray() : firstRounds.remove(reportId);
        if (answers == null) {
            return Json.err("诊断已过期，请重新诊断");
        }
        for (Object page : JSON.parseArray(req.get("data", "[]"))) {
            answers.addAll(((JSONObject) page).getJSONArray("son"));
        }
        Map<String, int[]> byPoint = new LinkedHashMap<>();
        int right = 0;
        for (Object o : answers) {
            JSONObject question = question(((JSONObject) o).getString("item_id"));
            if (question != null) {
                int[] count = byPoint.computeIfAbsent(question.getString("test_point"), k -> new int[2]);
                boolean ok = question.getString("keys").equals(((JSONObject) o).getString("select"));
                right += ok ? 1 : 0;
                count[0] += ok ? 1 : 0;
                count[1]++;
            }
        }
        int accuracy = percent(right, answers.size());
        if (reportId == null && accuracy >= SECOND_ROUND_AT) {
            reportId = String.valueOf(nextReportId++);
            firstRounds.put(reportId, answers);
            req.fields.put("band", "2");
            return Json.obj("flag", 0, "report_id", reportId, "data", ((Map<?, ?>) getListenItemList(req)).get("data"));
        }
        JSONObject report = new JSONObject(true);
        report.put("id", reportId != null ? reportId : String.valueOf(nextReportId++));
        report.put("uid", user.getString("id"));
        report.put("unionid", user.getString("unionid"));
        report.put("level", user.getString("level") != null ? user.getString("level") : "1");
        report.put("accuracy", String.valueOf(accuracy));
        report.put("vocname", DIAGNOSIS.getJSONArray("zones").getString(accuracy < 40 ? 0 : accuracy < 60 ? 1 : accuracy < 80 ? 2 : 3));
        report.put("time_exp", req.get("time_exp", "0"));
        report.put("dia_time", String.valueOf(System.currentTimeMillis() / 1000));
        JSONArray details = new JSONArray();
        for (Map.Entry<String, int[]> e : byPoint.entrySet()) {
            JSONObject point = DIAGNOSIS.getJSONObject("points").getJSONObject(e.getKey());
            details.add(Json.obj("id", report.get("id") + "-" + e.getKey(), "did", report.get("id"), "ptid", point.get("ptid"),
                    "tid", e.getKey(), "uid", report.get("uid"), "accuracy", String.valueOf(percent(e.getValue()[0], e.getValue()[1])),
                    "ptname", DIAGNOSIS.getJSONObject("types").get(point.get("ptid")), "tname", point.get("name")));
        }
        REPORTS.add(report);
        JSONObject answer = report.clone();
        report.put("details", details);
        return Json.ok(answer);
    }

    /** The user's latest report of the level, or "" when there is none. */
    public Object getReport(Req req) {
        List<JSONObject> reports = reports(req);
        return Json.ok(reports.isEmpty() ? "" : without(reports.get(reports.size() - 1), "details"));
    }

    /** The user's reports of the level, oldest first (the fragment's chart reads dia_time and accuracy). */
    public Object getReportList(Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject report : reports(req)) {
            list.add(without(report, "details"));
        }
        return Json.ok(list);
    }

    /** The per test point rows of the user's latest report of the level. */
    public Object getReportDetail(Req req) {
        List<JSONObject> reports = reports(req);
        return Json.ok(reports.isEmpty() ? new JSONArray() : reports.get(reports.size() - 1).getJSONArray("details"));
    }

    private static List<JSONObject> reports(Req req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject report : REPORTS) {
            if (report.getString("unionid").equals(req.get("unionid")) && report.getString("level").equals(req.get("level", "1"))) {
                list.add(report);
            }
        }
        return list;
    }

    private static JSONObject without(JSONObject report, String key) {
        JSONObject copy = report.clone();
        copy.remove(key);
        return copy;
    }

    private static JSONObject question(String itemId) {
        for (Object item : DIAGNOSIS.getJSONArray("items")) {
            for (Object q : ((JSONObject) item).getJSONArray("son")) {
                if (((JSONObject) q).getString("item_id").equals(itemId)) {
                    return (JSONObject) q;
                }
            }
        }
        return null;
    }

    private static JSONObject point(JSONObject question) {
        return DIAGNOSIS.getJSONObject("points").getJSONObject(question.getString("test_point"));
    }

    private static int percent(int part, int whole) {
        return whole == 0 ? 0 : Math.round(100f * part / whole);
    }

    // ---- Listening improvement plan (DLSetImproveActivity, DLImproveInfoActivity, PlanListensFragment)

    /**
     * Listening plans by unionid: what setPlan and getPlan answer (pos: the report's test point rows), with
     * tasks (the tid of the test point each task drills, weakest first), task_no and group_no (the task and group in hand).
     */
    public static final Map<String, JSONObject> PLANS = new LinkedHashMap<>();

    /**
     * data: levelid (11/15 安全区, 12/16 神鱿区 of CET-4/CET-6), exm_time (yyyy-MM-dd), num (items a task). A task
     * drills one test point of the latest report below the target accuracy (the weakest alone when none is).
     */
    public Object setPlan(Req req) throws Exception {
        String unionid = req.get("unionid", "");
        JSONObject data = JSON.parseObject(req.get("data", "{}"));
        String levelid = data.getString("levelid");
        req.fields.put("level", "15".equals(levelid) || "16".equals(levelid) ? "2" : "1");
        List<JSONObject> reports = reports(req);
        if (reports.isEmpty()) {
            return Json.err("请先完成听力诊断");
        }
        if (PLANS.containsKey(unionid) && !done(PLANS.get(unionid))) {
            return Json.err("抱歉您有提分任务在进行，不能设置新的提分计划！");
        }
        boolean safe = "11".equals(levelid) || "15".equals(levelid);
        int low = safe ? 60 : 80;
        JSONArray pos = reports.get(reports.size() - 1).getJSONArray("details");
        List<JSONObject> weakest = pos.toJavaList(JSONObject.class);
        weakest.sort(Comparator.comparingInt(point -> point.getIntValue("accuracy")));
        JSONArray tasks = new JSONArray();
        for (JSONObject point : weakest) {
            if (point.getIntValue("accuracy") < low || tasks.isEmpty()) {
                tasks.add(point.getString("tid"));
            }
        }
        long exam = new SimpleDateFormat("yyyy-MM-dd").parse(data.getString("exm_time")).getTime() / 1000;
        JSONObject plan = new JSONObject(true);
        plan.put("levelid", levelid);
        plan.put("levelidArr", Json.obj("id", levelid, "position", DIAGNOSIS.getJSONArray("zones").getString(safe ? 2 : 3),
                "low_num", low, "up_num", safe ? 80 : 100));
        plan.put("exm_time", String.valueOf(exam));
        plan.put("end_time", String.valueOf(exam));
        plan.put("pos", pos);
        plan.put("num", data.getString("num"));
        plan.put("taskNum", tasks.size());
        plan.put("tasks", tasks);
        plan.put("task_no", 1);
        plan.put("group_no", 1);
        PLANS.put(unionid, plan);
        return Json.ok(plan);
    }

    /** The plan with tag 0; tag 1 and no data without a plan, tag 2 once all its tasks are done. */
    public Object getPlan(Req req) {
        JSONObject plan = PLANS.get(req.get("unionid", ""));
        if (plan == null) {
            return Json.obj("flag", 0, "data", "", "tag", 1);
        }
        return done(plan) ? Json.obj("flag", 0, "data", "", "tag", 2, "err", "您的听力提分计划已全部完成")
                : Json.obj("flag", 0, "data", plan, "tag", 0);
    }

    static boolean done(JSONObject plan) {
        return plan.getIntValue("task_no") > plan.getIntValue("taskNum");
    }

    // ---- Listening tasks (ImproveListenFragment, ImproveListenActivity) and their wrong items (ErrorsListenActivity).
    // A task gives its test point's seed items (at most the plan's num), GROUP at a time; the plan keeps group_no
    // and how many of its items were answered and answered right.

    /** seed/improve_listen.json: the task items, each of one test point (tid) of the diagnosis seed. */
    static final JSONArray TASK_ITEMS = ((JSONObject) Seed.load("improve_listen.json")).getJSONArray("items");
    static final int GROUP = 2;
    /** The trial: the listening tasks a user may do. No learning card is ever active (activeVcode refuses every code). */
    static final int TRIAL_TASKS = 2;
    /** The listening tasks each user has done, by unionid. */
    static final Map<String, Integer> TASKS_DONE = new HashMap<>();
    /** Wrong task items for the error drills: the item as given, with id, item_answer and unionid. */
    public static final List<JSONObject> ERRORS = new ArrayList<>();

    static {
        for (Object o : TASK_ITEMS) {
            JSONObject item = (JSONObject) o;
            item.put("parent_id", item.get("source_id"));
            item.put("item_type", "1");
            item.put("item_format", "1");
            item.put("test_point_name", JSON.toJSONString(new String[]{point(item).getString("name")}));
        }
    }

    public Object getTask(Req req) {
        JSONObject plan = PLANS.get(req.get("unionid", ""));
        if (plan == null || done(plan)) {
            return Json.ok("");
        }
        return Json.ok(Json.obj("levelidArr", plan.get("levelidArr"), "plan", Json.obj("end_time", plan.get("end_time")),
                "task", Json.obj("task_no", plan.get("task_no"), "accuracy", percent(plan.getIntValue("right"), plan.getIntValue("answered"))),
                "taskNum", plan.get("taskNum")));
    }

    /** The group in hand, with the task and group numbers the submit sends back; tag 1 once the trial's tasks are done. */
    public Object startTask(Req req) {
        String unionid = req.get("unionid", "");
        JSONObject plan = PLANS.get(unionid);
        if (plan == null || done(plan)) {
            return Json.err("暂无提分任务");
        }
        if (TASKS_DONE.getOrDefault(unionid, 0) >= TRIAL_TASKS) {
            return Json.obj("flag", 0, "tag", 1);
        }
        List<JSONObject> items = taskItems(plan);
        int from = (plan.getIntValue("group_no") - 1) * GROUP;
        return Json.obj("flag", 0, "data", items.subList(from, Math.min(from + GROUP, items.size())),
                "taskData", Json.obj("task_no", plan.get("task_no"), "group_no", plan.get("group_no")));
    }

    /**
     * data: the group's answers [{item_id, itemanswer}], marked against the keys, a wrong one kept in ERRORS. taskNum 2:
     * the app asks startTask for what comes next (the next group, or the trial's end); 1: the task is done, with the
     * next task's first group; 0: so is the plan.
     */
    public Object submitTask(Req req) {
        String unionid = req.get("unionid", "");
        JSONObject plan = PLANS.get(unionid);
        if (plan == null || done(plan)) {
            return Json.err("暂无提分任务");
        }
        if (!plan.getString("task_no").equals(req.get("task_no")) || !plan.getString("group_no").equals(req.get("group_no"))) {
            return Json.obj("flag", 0, "taskNum", 2);
        }
        for (Object o : JSON.parseArray(req.get("data", "[]"))) {
            JSONObject item = taskItem(((JSONObject) o).getString("item_id"));
            String answer = ((JSONObject) o).getString("itemanswer");
            boolean right = item != null && answer != null && answer.startsWith(item.getString("keys"));
            plan.put("answered", plan.getIntValue("answered") + (item != null ? 1 : 0));
            plan.put("right", plan.getIntValue("right") + (right ? 1 : 0));
            if (item != null && !right) {
                JSONObject error = item.clone();
                error.put("id", Voc.nextErrorId());
                error.put("item_answer", answer);
                error.put("unionid", unionid);
                ERRORS.add(error);
            }
        }
        if (plan.getIntValue("group_no") * GROUP < taskItems(plan).size()) {
            plan.put("group_no", plan.getIntValue("group_no") + 1);
            return Json.obj("flag", 0, "taskNum", 2);
        }
        plan.put("task_no", plan.getIntValue("task_no") + 1);
        plan.put("group_no", 1);
        TASKS_DONE.put(unionid, TASKS_DONE.getOrDefault(unionid, 0) + 1);
        if (done(plan)) {
            return Json.obj("flag", 0, "taskNum", 0, "data", Json.obj("accuracy", percent(plan.getIntValue("right"), plan.getIntValue("answered"))));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> next = (Map<String, Object>) startTask(req);
        if (!next.containsKey("data")) {
            return Json.obj("flag", 0, "taskNum", 2);
        }
        next.put("taskNum", 1);
        return next;
    }

    /** A page of the user's wrong task items (ErrorsListenActivity). */
    public Object getErrorListData(Req req) {
        return Voc.errorPage(ERRORS, req);
    }

    public Object cancelErrorList(Req req) {
        return Voc.cancelError(ERRORS, req);
    }

    /** The items of the task in hand: its test point's seed items, at most the plan's num. */
    static List<JSONObject> taskItems(JSONObject plan) {
        String tid = plan.getJSONArray("tasks").getString(plan.getIntValue("task_no") - 1);
        List<JSONObject> items = new ArrayList<>();
        for (Object o : TASK_ITEMS) {
            if (((JSONObject) o).getString("test_point").equals(tid) && items.size() < plan.getIntValue("num")) {
                items.add((JSONObject) o);
            }
        }
        return items;
    }

    static JSONObject taskItem(String itemId) {
        for (Object o : TASK_ITEMS) {
            if (((JSONObject) o).getString("item_id").equals(itemId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
