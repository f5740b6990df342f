/*
 * Part of the backend stand-in (stubs/server): read.php, reading practice.
 * Each public method taking a Req answers the func (or path) of its name.
 * Seed: seed/read.json, passages (ReadMain) with their questions (son), in sets (PassageSets);
 * item_format 1 choice, 3 matching (ordering), 8 banked cloze. Submitted sets are Store.ATTEMPTS of
 * item type "2"; the report's skill1-4 count the test points 55, 67, 71 and 82.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class Read {
    static final PassageSets SETS = new PassageSets("2", "read.json", "55", "67", "71", "82");
    static final JSONObject SEED = SETS.seed;

    public Object getReadList(Req req) {
        if (Store.user(req) == null) {
            return Json.err("用户不存在");
        }
        return SETS.getList(req);
    }

    public Object submitRead(Req req) {
        return SETS.submit(req);
    }

    public Object getReport(Req req) {
        return SETS.getReport(req);
    }

    public Object getScoreHistory(Req req) {
        return SETS.getScoreHistory(req);
    }
}
