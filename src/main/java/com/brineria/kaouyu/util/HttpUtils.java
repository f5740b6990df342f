package com.brineria.kaouyu.util;

import java.nio.charset.Charset;

/**
 * 接口签名工具
 */
public class HttpUtils {
    /** 签名用的固定应用密钥 */
    private static final String APP_KEY = "kaouyu_app_key";

    /**
     * passwordCode = MD5(APP_KEY + x + time)，32 位小写十六进制。
     * x 与 time 须与请求里的 r、date 字段相同。
     */
    public static String MakeCode(int x, Long time) {
        String src = APP_KEY + x + time;
        return MD5.getMessageDigest(src.getBytes(Charset.forName("UTF-8")));
    }
}
