/*
 * Part of the backend stand-in (stubs/server): baseData.php, the shared data service (sign-in, statistics, schools, areas, addresses, practice rounds).
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseData {
    /** By unionid + "/" + item_type: how many of the user's attempts of that type came before the current round. */
    static final Map<String, Integer> ROUND_START = new HashMap<>();

    /** Starts a new round of any item_type: the sets done so far no longer count as done. */
    public Object setLoopStart(Req req) {
        String unionid = req.get("unionid", "");
        String itemType = req.get("item_type", "");
        ROUND_START.put(unionid + "/" + itemType, Store.attempts(unionid, itemType).size());
        return Json.ok("");
    }

    /** The user's attempts of an item type in the current round, oldest first. */
    public static List<Store.Attempt> round(String unionid, String itemType) {
        List<Store.Attempt> attempts = Store.attempts(unionid, itemType);
        Integer start = ROUND_START.get(unionid + "/" + itemType);
        return attempts.subList(start == null ? 0 : Math.min(start, attempts.size()), attempts.size());
    }
}
