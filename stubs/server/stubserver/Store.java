/*
 * Part of the backend stand-in (stubs/server): everything that isn't seed content, kept in memory
 * for the server's life and computed from what the app sends.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** Users by unionid ("#" + mobile for phone sign-ins). */
    public static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
    /** SMS codes sent, by mobile. */
    public static final Map<String, String> CODES = new LinkedHashMap<>();
    /** Files the app uploaded (avatars), by the path Media serves them under. */
    public static final Map<String, byte[]> UPLOADS = new LinkedHashMap<>();

    /**
     * One submitted practice set (listening, reading, translation, writing, mock exam …): what the
     * reports, score histories, statistics, error book and history are computed from.
     */
    public static class Attempt {
        public String unionid;
        /** The app's item_type: 1 listening, 2 reading, 3 writing, 4 translation; 5 a mock exam hand-in (Examination: items holds the paper). */
        public String itemType;
        public String level;
        /** The task (set) number the app sent, and the seconds it says the set took. */
        public String taskNo;
        public int timeExp;
        public long time = System.currentTimeMillis();
        /** The items (passages, prompts) as the app was given them. */
        public final List<JSONObject> items = new ArrayList<>();
        /** By question item_id: the user's answer, and whether it was right. */
        public final Map<String, String> answers = new LinkedHashMap<>();
        public final Map<String, Boolean> right = new LinkedHashMap<>();
        /** The set's score as the result screens show it. */
        public double score;
    }

    public static final List<Attempt> ATTEMPTS = new ArrayList<>();

    /** The user's attempts of one item type, oldest first. */
    public static List<Attempt> attempts(String unionid, String itemType) {
        List<Attempt> list = new ArrayList<>();
        for (Attempt attempt : ATTEMPTS) {
            if (attempt.unionid.equals(unionid) && attempt.itemType.equals(itemType)) {
                list.add(attempt);
            }
        }
        return list;
    }

    /** The user the request's unionid names, or null. */
    public static JSONObject user(Req req) {
        return USERS.get(req.get("unionid"));
    }

    /** Finds or creates the user for a unionid. */
    public static JSONObject userFor(String unionid) {
        JSONObject user = USERS.get(unionid);
        if (user == null) {
            user = new JSONObject(true);
            user.put("id", String.valueOf(USERS.size() + 1));
            user.put("unionid", unionid);
            user.put("point", "0");
            USERS.put(unionid, user);
        }
        return user;
    }
}
