/*
 * Part of the backend stand-in (stubs/server): seed content read from seed/*.json.
 */
package stubserver;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.file.Files;

public class Seed {
    /** The parsed JSON of seed/name (a JSONObject or JSONArray). */
    public static Object load(String name) {
        try {
            return JSON.parse(new String(Files.readAllBytes(new File(StubServer.DIR, "seed/" + name).toPath()), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }
}
