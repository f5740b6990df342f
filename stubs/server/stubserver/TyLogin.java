/*
 * Part of the backend stand-in (stubs/server): the vocabulary service's unified (TY) users on :8090 (/Login/<method>/).
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class TyLogin {
    /** TY users: the 32-character uid by username (the app's unionid). */
    public static final Map<String, String> UIDS = new LinkedHashMap<>();

    /** The TY user of the username; flag 1 when there is none yet. */
    public Object getUserinfo(Req req) {
        String uid = UIDS.get(req.get("username", ""));
        return uid == null ? Json.obj("flag", 1, "msg", "用户不存在") : Json.ok(Json.obj("uid", uid));
    }

    /** Finds or creates the TY user of the username. */
    public Object regUserinfo(Req req) {
        String username = req.get("username", "");
        if (!UIDS.containsKey(username)) {
            UIDS.put(username, UUID.randomUUID().toString().replace("-", ""));
        }
        return Json.ok(Json.obj("uid", UIDS.get(username)));
    }
}
