/*
 * Part of the backend stand-in (stubs/server): examination.php, mock exams.
 * Each public method taking a Req answers the func (or path) of its name.
 * The papers come from seed/papers.json. A hand-in (submitData) keeps the timings and the two
 * answer-sheet photos; the photos can't be read here, so every question counts as unanswered ("-")
 * and the report is computed from that, the paper's keys and the timings sent.
 * sendPaper is a mail stand-in: the mail is written to target/mail.log, not sent.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves mock-exam papers and reports from the static PAPERS list, keeping each hand-in as a
 * Store.Attempt of item type "5" in Store.ATTEMPTS and its request fields in SHEETS under that
 * same attempt. attempt() finds a user's latest hand-in of a paper by walking the user's type-5
 * attempts and reading each one's paperid from SHEETS, so every such attempt needs a SHEETS entry.
 * getReport averages and ranks the score against every sheet of the same paper. Question ids are
 * the passage id followed by the 1-based question index, and submitData, right() and passages()
 * all build them that way.
 */
public class Examination {
    static final JSONArray PAPERS = (JSONArray) Seed.load("papers.json");
    /** The fields of each hand-in (paperid, time1..time4, time), by its attempt. */
    static final Map<Store.Attempt, Map<String, String>> SHEETS = new LinkedHashMap<>();
    static final String[] TYPES = {"listening", "reading"};

    public Object getList(Req req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject paper : PAPERS.toJavaList(JSONObject.class)) {
            if (paper.getString("level").equals(req.get("level", "1"))) {
                JSONObject main = new JSONObject(new LinkedHashMap<>(paper));
                main.remove("listening");
                main.remove("reading");
                main.put("isExit", attempt(req.get("unionid", ""), paper.getString("paperid")) == null ? 0 : 1);
                list.add(main);
            }
        }
        return Json.ok(list);
    }

    public Object submitData(Req req) throws Exception {
        JSONObject paper = paper(req.get("paperid"));
        if (Store.user(req) == null || paper == null) {
            return Json.err("试卷或用户不存在");
        }
        for (String name : new String[]{"file0", "file1"}) {
            Req.Part part = req.files.get(name);
            if (part == null || ImageIO.read(new ByteArrayInputStream(part.data)) == null) {
                return Json.err("答题卡照片无法识别");
            }
        }
        Store.Attempt attempt = new Store.Attempt();
        attempt.unionid = req.get("unionid");
        attempt.itemType = "5";
        attempt.level = paper.getString("level");
        attempt.items.add(paper);
        for (String type : TYPES) {
            for (JSONObject passage : paper.getJSONArray(type).toJavaList(JSONObject.class)) {
                for (int i = 0; i < passage.getJSONArray("q").size(); i++) {
                    attempt.answers.put(passage.getString("id") + (i + 1), "-");
                    attempt.right.put(passage.getString("id") + (i + 1), false);
                }
            }
        }
        attempt.score = right(attempt, 1) * 248.5 / 25 + right(attempt, 2) * 248.5 / 30;
        Store.ATTEMPTS.add(attempt);
        SHEETS.put(attempt, req.fields);
        System.out.println("SHEET " + attempt.unionid + " paper " + paper.getString("paperid") + " photos "
                + req.files.get("file0").data.length + " and " + req.files.get("file1").data.length + " bytes");
        return Json.ok("");
    }

    public Object getReport(Req req) {
        Store.Attempt attempt = attempt(req.get("unionid", ""), req.get("paperid"));
        if (attempt == null) {
            return Json.ok(new ArrayList<>());
        }
        Map<String, String> sheet = SHEETS.get(attempt);
        List<JSONObject> record = new ArrayList<>();
        for (JSONObject passage : passages(attempt.items.get(0), null, attempt)) {
            for (JSONObject item : passage.getJSONArray("son").toJavaList(JSONObject.class)) {
                record.add(item.getJSONObject("record"));
            }
        }
        int right = right(attempt, 1) + right(attempt, 2);
        double others = 0;
        int n = 0, win = 0;
        for (Store.Attempt other : SHEETS.keySet()) {
            if (SHEETS.get(other).get("paperid").equals(sheet.get("paperid"))) {
                others += other.score;
                n++;
                win += other.score < attempt.score ? 1 : 0;
            }
        }
        return Json.ok(Json.obj("id", String.valueOf(Store.ATTEMPTS.indexOf(attempt) + 1), "uid", Store.user(req).getString("id"),
                "paperid", sheet.get("paperid"), "level", attempt.level, "accuracy", String.valueOf(right * 100 / record.size()),
                "score", String.valueOf(Math.round(attempt.score)), "item_num", String.valueOf(record.size()),
                "tra_time", sheet.get("time"), "listen_time", sheet.get("time1"), "listen_score", String.valueOf(Math.round(right(attempt, 1) * 248.5 / 25)),
                "reading_time", sheet.get("time2"), "reading_score", String.valueOf(Math.round(right(attempt, 2) * 248.5 / 30)),
                "writing_time", sheet.get("time3"), "writing_score", "0", "translate_time", sheet.get("time4"), "translate_score", "0",
                "inserttime", String.valueOf(attempt.time / 1000), "status", "1", "record", record,
                "average", (int) Math.round(others / n), "win", win));
    }

    public Object getPaperItem(Req req) {
        JSONObject paper = paper(req.get("paperid"));
        Store.Attempt attempt = attempt(req.get("unionid", ""), req.get("paperid"));
        return paper == null ? Json.err("试卷不存在") : Json.ok(passages(paper, req.get("item_type"), attempt));
    }

    public Object sendPaper(Req req) throws Exception {
        JSONObject paper = paper(req.get("paperid"));
        if (Store.user(req) == null || paper == null) {
            return Json.err("试卷或用户不存在");
        }
        File log = new File("target/mail.log");
        log.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write("To: " + req.get("email") + "\nSubject: " + paper.getString("paper_name")
                    + "\n\nhttp://download.exam.example/examination" + paper.getString("epaper_path") + "\n\n");
        }
        System.out.println("MAIL " + req.get("email") + " " + paper.getString("paper_name"));
        return Json.ok("");
    }

    static JSONObject paper(String paperid) {
        for (JSONObject paper : PAPERS.toJavaList(JSONObject.class)) {
            if (paper.getString("paperid").equals(paperid)) {
                return paper;
            }
        }
        return null;
    }

    /** The user's latest hand-in of the paper, or null. */
    static Store.Attempt attempt(String unionid, String paperid) {
        Store.Attempt last = null;
        for (Store.Attempt attempt : Store.attempts(unionid, "5")) {
            last = SHEETS.get(attempt).get("paperid").equals(paperid) ? attempt : last;
        }
        return last;
    }

    /** How many questions of item type 1 (listening) or 2 (reading) the attempt got right. */
    static int right(Store.Attempt attempt, int type) {
        int n = 0;
        for (JSONObject passage : attempt.items.get(0).getJSONArray(TYPES[type - 1]).toJavaList(JSONObject.class)) {
            for (int i = 1; i <= passage.getJSONArray("q").size(); i++) {
                n += attempt.right.get(passage.getString("id") + i) ? 1 : 0;
            }
        }
        return n;
    }

    /** The paper's passages of item type 1 or 2 (both when null) as ListenPaperMain / ReadPaperMain, each question with the attempt's record. */
    static List<JSONObject> passages(JSONObject paper, String itemType, Store.Attempt attempt) {
        List<JSONObject> list = new ArrayList<>();
        int order = 0;
        for (int t = 0; t < TYPES.length; t++) {
            for (JSONObject seed : paper.getJSONArray(TYPES[t]).toJavaList(JSONObject.class)) {
                String id = seed.getString("id"), name = seed.getString("name"), subtype = seed.getString("subtype"), format = seed.getString("format");
                JSONArray son = new JSONArray();
                for (int i = 0; i < seed.getJSONArray("q").size(); i++) {
                    JSONArray q = seed.getJSONArray("q").getJSONArray(i);
                    String answer = attempt == null ? "-" : attempt.answers.get(id + (i + 1));
                    String isRight = attempt != null && attempt.right.get(id + (i + 1)) ? "1" : "0";
                    son.add(Json.obj("item_id", id + (i + 1), "parent_id", id, "source_id", id, "item_name", name,
                            "item_type", String.valueOf(t + 1), "item_subtype", subtype, "item_format", format == null ? "1" : format,
                            "stem_text", q.getString(0), "option_list", q.getString(1).isEmpty() ? seed.getString("options") : q.getString(1),
                            "keys", q.getString(2), "feedback", q.getString(3), "test_point", subtype,
                            "new_test_point_id", new String[]{subtype}, "test_point_name", new String[]{name.substring(name.lastIndexOf(' ') + 1)},
                            "tra_answer", answer, "isFav", "0",
                            "record", Json.obj("id", String.valueOf(++order), "paperid", paper.getString("paperid"), "item_id", id,
                                    "item_order", String.valueOf(order), "item_type", String.valueOf(t + 1), "item_subtype", subtype,
                                    "item_answer", answer, "tra_answer", answer, "answer_isright", isRight, "status", "1")));
                }
                if (itemType == null || itemType.equals(String.valueOf(t + 1))) {
                    list.add(new JSONObject(Json.obj("parentid", id, "source_id", id, "item_format", format == null ? "1" : format,
                            "text", seed.getString("text"), "item_name", name,
                            "son", son, "son_num", String.valueOf(son.size()), "isFav", "0")));
                }
            }
        }
        return list;
    }
}
