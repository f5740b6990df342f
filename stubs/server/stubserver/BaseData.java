/*
 * Part of the backend stand-in (stubs/server): baseData.php, the shared data service (sign-in, statistics, schools, areas, addresses, practice rounds).
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseData {
    static final JSONArray SCHOOLS = (JSONArray) Seed.load("schools.json");
    static final JSONArray AREAS = (JSONArray) Seed.load("areas.json");

    /** The schools whose firstLetter is the letter sent, or all of them when none is sent. */
    public Object getSchoolList(Req req) {
        String letter = req.get("letter", "");
        JSONArray list = new JSONArray();
        for (Object school : SCHOOLS) {
            if (letter.isEmpty() || letter.equalsIgnoreCase(((JSONObject) school).getString("firstLetter"))) {
                list.add(school);
            }
        }
        return Json.ok(list);
    }

    static JSONObject school(String schoolId) {
        for (Object school : SCHOOLS) {
            if (((JSONObject) school).getString("schoolId").equals(schoolId)) {
                return (JSONObject) school;
            }
        }
        return null;
    }

    /** type 1: the provinces; 2: the cities of province_code; 3: the counties of city_code in province_code. */
    public Object getAddress(Req req) {
        String type = req.get("type", "");
        if (!type.matches("[123]")) {
            return Json.err("参数错误");
        }
        JSONArray list = new JSONArray();
        for (Object p : AREAS) {
            JSONObject province = (JSONObject) p;
            if (type.equals("1")) {
                list.add(Json.obj("province_code", province.get("province_code"), "province", province.get("province")));
                continue;
            }
            if (!province.getString("province_code").equals(req.get("province_code"))) {
                continue;
            }
            for (Object c : province.getJSONArray("cities")) {
                JSONObject city = (JSONObject) c;
                if (type.equals("2")) {
                    list.add(Json.obj("province_code", province.get("province_code"), "city_code", city.get("city_code"), "city", city.get("city")));
                } else if (type.equals("3") && city.getString("city_code").equals(req.get("city_code"))) {
                    list.addAll(city.getJSONArray("counties"));
                }
            }
        }
        return Json.ok(list);
    }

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

    /** Each user's delivery address, by unionid, as getUserAddress answers it. */
    static final Map<String, JSONObject> ADDRESSES = new HashMap<>();

    /** Stores the address in data (user_name, mobile, province, city, county codes, address) with the area names. */
    public Object addUserAddress(Req req) {
        JSONObject data = JSON.parseObject(req.get("data", "{}"));
        if (Store.user(req) == null || data.getString("user_name") == null || data.getString("address") == null) {
            return Json.err("地址错误");
        }
        for (Object p : AREAS) {
            JSONObject province = (JSONObject) p;
            for (Object c : province.getJSONArray("cities")) {
                JSONObject city = (JSONObject) c;
                for (Object r : city.getJSONArray("counties")) {
                    JSONObject county = (JSONObject) r;
                    if (county.getString("rcode").equals(data.getString("county"))) {
                        data.put("province_name", province.get("province"));
                        data.put("city_name", city.get("city"));
                        data.put("count_region_name", county.get("count_region"));
                        ADDRESSES.put(req.get("unionid"), data);
                        return Json.ok("");
                    }
                }
            }
        }
        return Json.err("区域错误");
    }

    /** The user's stored address, or "" when there is none. */
    public Object getUserAddress(Req req) {
        JSONObject address = ADDRESSES.get(req.get("unionid"));
        return Json.ok(address == null ? "" : address);
    }

    /** The day each user last signed in, by unionid. */
    private final Map<String, String> signed = new HashMap<>();

    /** The first sign-in of a day adds 10 points (flag true); another that day adds nothing (flag false). */
    public Object everydaySign(Req req) {
        JSONObject user = Store.user(req);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (user == null || today.equals(signed.get(req.get("unionid")))) {
            return Json.obj("flag", false, "err", user == null ? "用户不存在" : "今日已签到");
        }
        signed.put(req.get("unionid"), today);
        user.put("point", String.valueOf(Integer.parseInt(user.getString("point")) + 10));
        return Json.obj("flag", true, "data", user.getString("point"));
    }

    /** Whether the user has submitted practice of each kind (Store.ATTEMPTS). */
    public Object getStat(Req req) {
        String unionid = req.get("unionid", "");
        return Json.ok(Json.obj("listening", !Store.attempts(unionid, "1").isEmpty(),
                "reading", !Store.attempts(unionid, "2").isEmpty(),
                "writing", !Store.attempts(unionid, "3").isEmpty(),
                "translation", !Store.attempts(unionid, "4").isEmpty()));
    }

    /** The subscription accounts (seed). */
    public Object getWXNumber(Req req) {
        return Json.ok(Seed.load("wxnumbers.json"));
    }

    /** The mock report screen sends its share here: answered as appShare.php's sharePoint. */
    public Object sharePoint(Req req) {
        return new AppShare().sharePoint(req);
    }
}
