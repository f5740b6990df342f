/*
 * Part of the backend stand-in (stubs/server): appShare.php, share points.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class AppShare {

    /** A share adds 20 points to the user's "point"; flag true when added, false for an unknown user. */
    public Object sharePoint(Req req) {
        JSONObject user = Store.user(req);
        if (user == null) {
            return Json.obj("flag", false, "err", "用户不存在");
        }
        user.put("point", String.valueOf(Integer.parseInt(user.getString("point")) + 20));
        return Json.obj("flag", true, "data", user.getString("point"));
    }
}
