/*
 * Part of the backend stand-in (stubs/server): userinfo.php, the user account service.
 * sendCode is the SMS stand-in: the code goes to the console and to target/sms.log, not to a phone.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.security.SecureRandom;

public class Userinfo {
    private final SecureRandom random = new SecureRandom();

    public Object sendCode(Req req) throws Exception {
        String mobile = req.get("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return Json.obj("flag", 1, "err", "手机号码格式错误");
        }
        String code = String.format("%04d", random.nextInt(10000));
        Store.CODES.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        File log = new File("target/sms.log");
        log.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write(mobile + " " + code + "\n");
        }
        return Json.obj("flag", 0, "data", "");
    }

    public Object login(Req req) {
        String mobile = req.get("mobile", "");
        String code = Store.CODES.get(mobile);
        if (code == null || !code.equals(req.get("code"))) {
            return Json.err("验证码错误");
        }
        Store.CODES.remove(mobile);
        JSONObject user = Store.userFor("#" + mobile);
        user.put("mobile", mobile);
        return Json.ok(user);
    }

    /** A new account for unionid with the profile sent (the guest trial, DiagnoseWordsGuestActivity, sends its device id and level only); an existing unionid is refused. */
    public Object register(Req req) {
        String unionid = req.get("unionid", "");
        if (unionid.isEmpty()) {
            return Json.err("用户授权失败");
        }
        if (Store.USERS.containsKey(unionid)) {
            return Json.err("用户名已经存在");
        }
        profile(Store.userFor(unionid), req);
        return Json.ok("");
    }

    /** Stores the profile sent for the signed-in user. */
    public Object modifUserinfo(Req req) {
        JSONObject user = Store.user(req);
        if (user == null) {
            return Json.obj("flag", 1, "err", "用户不存在");
        }
        profile(user, req);
        return Json.ok("");
    }

    public Object getUserInfo(Req req) {
        JSONObject user = Store.user(req);
        return user == null ? Json.err("用户不存在") : Json.ok(user);
    }

    /** The profile fields sent; the school's name from its id; the avatar (part "file") kept under /header/. */
    private static void profile(JSONObject user, Req req) {
        for (String field : new String[]{"nickName", "gender", "mobile", "schoolId", "major", "classes", "number", "level"}) {
            if (req.get(field) != null) {
                user.put(field, req.get(field));
            }
        }
        JSONObject school = BaseData.school(user.getString("schoolId"));
        user.put("schoolName", school == null ? "" : school.getString("schoolName"));
        Req.Part file = req.files.get("file");
        if (file != null) {
            String photo = user.getString("id") + "_" + System.currentTimeMillis() + ".png";
            Store.UPLOADS.put("/header/" + photo, file.data);
            user.put("photo", photo);
        }
    }
}
