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
}
