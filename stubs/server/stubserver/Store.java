/*
 * Part of the backend stand-in (stubs/server): everything that isn't seed content, kept in memory
 * for the server's life and computed from what the app sends.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Store {
    /** Users by unionid ("#" + mobile for phone sign-ins). */
    public static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
    /** SMS codes sent, by mobile. */
    public static final Map<String, String> CODES = new LinkedHashMap<>();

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
