/*
 * Part of the backend stand-in (stubs/server): listening.php, listening practice.
 * Each public method taking a Req answers the func (or path) of its name.
 * Seed: seed/listening.json, passages (ListenMain) with their questions (son), in sets (PassageSets).
 * Submitted sets are Store.ATTEMPTS of item type "1"; the report's skill1 counts every question,
 * skill2-4 the test points 31, 43 and 47.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Listening {
    static final PassageSets SETS = new PassageSets("1", "listening.json", null, "31", "43", "47");
    static final JSONObject SEED = SETS.seed;

    public Object getList(Req req) {
        return SETS.getList(req);
    }

    public Object submitAnswer(Req req) {
        return SETS.submit(req);
    }

    public Object getReport(Req req) {
        return SETS.getReport(req);
    }

    public Object getScoreHistory(Req req) {
        return SETS.getScoreHistory(req);
    }

    /** The offline audio packs: source/audio.zip (every passage's audio) and item/audio.zip (every question's). */
    static byte[] audioPack(String path) throws Exception {
        boolean source = path.equals("/source/audio.zip");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String level : SEED.keySet()) {
                for (Object set : SEED.getJSONArray(level)) {
                    for (Object passage : (JSONArray) set) {
                        for (Object son : source ? Collections.singletonList(passage) : ((JSONObject) passage).getJSONArray("son")) {
                            zip.putNextEntry(new ZipEntry("audio/" + ((JSONObject) son).getString(source ? "source_id" : "item_id") + ".mp3"));
                            zip.write(Media.wav());
                        }
                    }
                }
            }
        }
        return out.toByteArray();
    }
}
