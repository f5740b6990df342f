/*
 * Part of the backend stand-in (stubs/server): itemErrHistoryFavorite.php, errors, history and favourites.
 * Each public method taking a Req answers the func (or path) of its name.
 * iserr "1" errors: the questions whose latest answer (Store.ATTEMPTS) was wrong, grouped by top skill
 * (the question's new_test_point_id); "0" history: one group per submitted set; "2" favourites: the
 * items marked with addToFavorite, grouped by the top skill sent. Items are listening and reading
 * passages (ListenMain, ReadMain, their questions under son) or translation and writing items, each
 * with the user's answer (tra_answer) and isFav.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemErrHistoryFavorite {
    /** Each user's favourites in the order marked: item_id (a passage's parentid for listening and reading), item_type, topskill. */
    static final Map<String, List<Map<String, Object>>> FAVORITES = new HashMap<>();

    /** One group of a type: its name, question count (sent as c) and items. */
    static class Group {
        String name;
        int count;
        final List<JSONObject> items = new ArrayList<>();
    }

    /** Per item type 1-4: the count and groups (ErrFavHisParent / ErrFavHisParent2); flag -3 when all are empty. */
    public Object getErrHistoryFavoriteList(Req req) {
        String iserr = req.get("iserr", "");
        List<Object> types = new ArrayList<>();
        int all = 0;
        for (String type : new String[]{"1", "2", "3", "4"}) {
            List<Object> son = new ArrayList<>();
            int count = 0;
            for (Map.Entry<String, Group> e : groups(req.get("unionid", ""), iserr, type).entrySet()) {
                Group group = e.getValue();
                son.add(iserr.equals("0") ? Json.obj("dt", e.getKey(), "st", group.name, "c", String.valueOf(group.count))
                        : Json.obj("topskill", e.getKey(), "skillName", group.name, "c", String.valueOf(group.count)));
                count += group.count;
            }
            all += count;
            types.add(Json.obj("item_type", type, "count", count, "son", son));
        }
        return all == 0 ? Json.obj("flag", -3, "err", "记录为空") : Json.obj("flag", 1, "data", types);
    }

    /** A page of one group's items (topskill, or exe_time for history); flag is how many items came, -3 past the end. */
    public Object getErrHistoryFavoriteItems(Req req) {
        String iserr = req.get("iserr", "");
        int pagesize = iserr.equals("2") ? 1 : 10;
        Group group = groups(req.get("unionid", ""), iserr, req.get("item_type", ""))
                .get(req.get(iserr.equals("0") ? "exe_time" : "topskill", ""));
        int from = req.num("pagenum", 0) * pagesize;
        if (group == null || from < 0 || from >= group.items.size()) {
            return Json.obj("flag", -3, "err", "没有更多了", "pagesize", pagesize);
        }
        List<JSONObject> page = group.items.subList(from, Math.min(from + pagesize, group.items.size()));
        return Json.obj("flag", page.size(), "pagesize", pagesize, "data", page);
    }

    /** Marks an item (a passage for listening and reading) favourite under the top skill sent. */
    public Object addToFavorite(Req req) {
        String type = req.get("item_type", ""), id = req.get("item_id", "");
        if (Store.user(req) == null || find(req.get("unionid"), type, id) == null) {
            return Json.err("收藏失败");
        }
        if (favorite(req.get("unionid"), type, id) == null) {
            favorites(req.get("unionid")).add(Json.obj("item_id", id, "item_type", type, "topskill", req.get("topskill", "")));
        }
        return Json.obj("flag", 1, "data", "");
    }

    public Object rmFromFavorite(Req req) {
        Map<String, Object> favorite = favorite(req.get("unionid", ""), req.get("item_type", ""), req.get("item_id", ""));
        if (favorite == null) {
            return Json.err("未收藏");
        }
        favorites(req.get("unionid")).remove(favorite);
        return Json.obj("flag", 1, "data", "");
    }

    static List<Map<String, Object>> favorites(String unionid) {
        if (!FAVORITES.containsKey(unionid)) {
            FAVORITES.put(unionid, new ArrayList<Map<String, Object>>());
        }
        return FAVORITES.get(unionid);
    }

    static Map<String, Object> favorite(String unionid, String type, String id) {
        for (Map<String, Object> favorite : favorites(unionid)) {
            if (favorite.get("item_type").equals(type) && favorite.get("item_id").equals(id)) {
                return favorite;
            }
        }
        return null;
    }

    /** The user's groups of one type, by topskill (errors, favourites) or exe_time (history). */
    static Map<String, Group> groups(String unionid, String iserr, String type) {
        Map<String, Group> groups = new LinkedHashMap<>();
        List<Store.Attempt> attempts = Store.attempts(unionid, type);
        if (iserr.equals("1")) {
            Map<String, Object[]> latest = new LinkedHashMap<>(); // question id -> attempt, item, question
            for (Store.Attempt attempt : attempts) {
                for (JSONObject item : attempt.items) {
                    for (JSONObject question : questions(type, item)) {
                        if (attempt.answers.containsKey(question.getString("item_id"))) {
                            latest.remove(question.getString("item_id"));
                            latest.put(question.getString("item_id"), new Object[]{attempt, item, question});
                        }
                    }
                }
            }
            for (Object[] entry : latest.values()) {
                Store.Attempt attempt = (Store.Attempt) entry[0];
                JSONObject question = (JSONObject) entry[2];
                if (!attempt.right.get(question.getString("item_id"))) {
                    Group group = group(groups, topskill(question), skillName(question));
                    JSONObject item = copy(unionid, type, (JSONObject) entry[1], attempt.answers);
                    JSONObject wrong = find(item, "item_id", question.getString("item_id"));
                    JSONObject shown = null;
                    for (JSONObject other : group.items) {
                        shown = passages(type) && idOf(type, other).equals(idOf(type, item)) ? other : shown;
                    }
                    if (shown == null) {
                        shown = passages(type) ? item.fluentPut("son", new JSONArray()) : wrong;
                        group.items.add(shown);
                    }
                    if (passages(type)) {
                        shown.getJSONArray("son").add(wrong);
                    }
                    group.count++;
                }
            }
        } else if (iserr.equals("0")) {
            for (int i = attempts.size() - 1; i >= 0; i--) {
                Store.Attempt attempt = attempts.get(i);
                Group group = group(groups, String.valueOf(attempt.time), PracticeSets.date(attempt.time));
                for (JSONObject item : attempt.items) {
                    group.items.add(copy(unionid, type, item, attempt.answers));
                }
                group.count = attempt.answers.size();
            }
        } else if (iserr.equals("2")) {
            for (Map<String, Object> favorite : favorites(unionid)) {
                JSONObject item = favorite.get("item_type").equals(type) ? find(unionid, type, (String) favorite.get("item_id")) : null;
                if (item != null) {
                    String name = "收藏";
                    for (JSONObject question : questions(type, item)) {
                        name = topskill(question).equals(favorite.get("topskill")) ? skillName(question) : name;
                    }
                    Group group = group(groups, (String) favorite.get("topskill"), name);
                    group.items.add(copy(unionid, type, item, Collections.<String, String>emptyMap()));
                    group.count++;
                }
            }
        }
        return groups;
    }

    static Group group(Map<String, Group> groups, String key, String name) {
        if (!groups.containsKey(key)) {
            groups.put(key, new Group());
            groups.get(key).name = name;
        }
        return groups.get(key);
    }

    static boolean passages(String type) {
        return type.equals("1") || type.equals("2");
    }

    static String idOf(String type, JSONObject item) {
        return item.getString(passages(type) ? "parentid" : "item_id");
    }

    /** A listening or reading passage's questions, or the item itself. */
    static List<JSONObject> questions(String type, JSONObject item) {
        List<JSONObject> list = new ArrayList<>();
        for (Object question : passages(type) ? item.getJSONArray("son") : Collections.singletonList(item)) {
            list.add((JSONObject) question);
        }
        return list;
    }

    static String topskill(JSONObject question) {
        JSONArray ids = question.getJSONArray("new_test_point_id");
        return ids == null || ids.isEmpty() ? question.getString("test_point") : ids.getString(0);
    }

    static String skillName(JSONObject question) {
        JSONArray names = question.getJSONArray("test_point_name");
        return names == null || names.isEmpty() ? "其他" : names.getString(0);
    }

    /**
     * A copy of the item with isFav and, on each question, the user's answer; a banked cloze (item_format 8)
     * also gets answerList, each blank's "(Y)word" or "(N)word" (the word chosen, right or not), joined by "|".
     */
    static JSONObject copy(String unionid, String type, JSONObject item, Map<String, String> answers) {
        JSONObject copy = JSON.parseObject(item.toJSONString());
        String isFav = favorite(unionid, type, idOf(type, item)) == null ? "0" : "1";
        copy.put("isFav", isFav);
        StringBuilder answerList = new StringBuilder();
        for (JSONObject question : questions(type, copy)) {
            String answer = answers.get(question.getString("item_id"));
            question.put("isFav", isFav);
            question.put("tra_answer", answer);
            String word = "";
            for (String option : String.valueOf(question.getString("option_list")).split("\\|+")) {
                word = option.startsWith("(" + answer + ")") ? option.substring(3) : word;
            }
            answerList.append("|(").append(question.getString("keys").equals(answer) ? "Y" : "N").append(")").append(word);
        }
        if ("8".equals(copy.getString("item_format"))) {
            copy.put("answerList", answerList.substring(1));
        }
        return copy;
    }

    /** The item (passage) of that id the user was given, or the seed's. */
    static JSONObject find(String unionid, String type, String id) {
        List<Object> places = new ArrayList<>();
        for (Store.Attempt attempt : Store.attempts(unionid, type)) {
            places.add(attempt.items);
        }
        places.add(type.equals("1") ? Listening.SEED : type.equals("2") ? Read.SEED
                : type.equals("3") ? Seed.load("write.json") : type.equals("4") ? Seed.load("translation.json") : null);
        return find(places, passages(type) ? "parentid" : "item_id", id);
    }

    static JSONObject find(Object node, String key, String id) {
        if (node instanceof JSONObject && id.equals(((JSONObject) node).getString(key))) {
            return (JSONObject) node;
        }
        for (Object child : node instanceof Map ? ((Map<?, ?>) node).values() : node instanceof Collection ? (Collection<?>) node : Collections.emptyList()) {
            JSONObject found = find(child, key, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
