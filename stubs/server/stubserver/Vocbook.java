/*
 * Part of the backend stand-in (stubs/server): the vocabulary service's word book on :8090 (/vocbook/<method>/).
 * Each public method taking a Req answers the func (or path) of its name.
 * A TY user's (TyLogin.UIDS) words in the order added, each with its definition from the seed words
 * (seed/diagnose_words.json: part of speech and Chinese meaning; empty for a word the seed lacks).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Vocbook {
    static final JSONArray WORDS = ((JSONObject) Seed.load("diagnose_words.json")).getJSONArray("words");
    static final int PAGE = 20;
    /** Word books by TY uid: NewWord (word, definition), oldest first. */
    static final Map<String, List<Map<String, Object>>> BOOKS = new HashMap<>();

    /** Adds the word (uid, word, fromwhere); status 1, or 0 with msg. */
    public Object mywordlistadd(Req req) {
        String word = req.get("word", "").trim();
        List<Map<String, Object>> book = book(req.get("uid", ""));
        if (book == null || word.isEmpty()) {
            return Json.obj("status", 0, "msg", book == null ? "用户不存在" : "生词为空");
        }
        for (Map<String, Object> entry : book) {
            if (word.equalsIgnoreCase((String) entry.get("word"))) {
                return Json.obj("status", 0, "msg", "生词本中已有该词");
            }
        }
        String definition = "";
        for (Object seed : WORDS) {
            if (word.equalsIgnoreCase(((JSONObject) seed).getString("word"))) {
                definition = ((JSONObject) seed).getString("pos") + " " + ((JSONObject) seed).getString("def_cn");
            }
        }
        book.add(Json.obj("word", word, "definition", definition));
        return Json.obj("status", 1, "msg", "ok");
    }

    /** A page of the book from startid, by date (added) or letter, asc or desc; nextid -1 on the last page. */
    public Object mywordlistget(Req req) {
        List<Map<String, Object>> book = book(req.get("uid", ""));
        if (book == null) {
            return Json.obj("status", 0, "msg", "用户不存在");
        }
        List<Map<String, Object>> sorted = new ArrayList<>(book);
        if (req.get("bywhat", "date").equals("letter")) {
            Collections.sort(sorted, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return ((String) a.get("word")).compareToIgnoreCase((String) b.get("word"));
                }
            });
        }
        if (req.get("orderby", "asc").equals("desc")) {
            Collections.reverse(sorted);
        }
        int start = Math.max(0, Math.min(req.num("startid", 0), sorted.size()));
        int end = Math.min(start + PAGE, sorted.size());
        return Json.obj("status", 1, "data", Json.obj("nextid", end < sorted.size() ? end : -1, "wordlist", sorted.subList(start, end)));
    }

    /** The word book of a TY uid, or null when no TY user has it. */
    static List<Map<String, Object>> book(String uid) {
        if (!TyLogin.UIDS.containsValue(uid)) {
            return null;
        }
        if (!BOOKS.containsKey(uid)) {
            BOOKS.put(uid, new ArrayList<Map<String, Object>>());
        }
        return BOOKS.get(uid);
    }
}
