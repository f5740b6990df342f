/*
 * PNG-encodes bitmaps with optional recycling, and performs a blocking HTTP POST of a UTF-8 XML
 * body that returns the raw response bytes, or null on any failure.
 */
package com.brineria.kaouyu.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享与支付查询用的工具
 */
public class Util {

    /** 位图转 PNG 字节，needRecycle 为 true 时随后回收位图 */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling must come after compress, because a recycled bitmap can no longer be read.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /** 以 POST 发送 entity（UTF-8 文本），返回响应体；出错或非 200 时返回 null */
    public static byte[] httpPost(String url, String entity) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 15 s, so a stalled server ends in the catch
            // block and returns null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(entity.getBytes("UTF-8"));
            os.close();
            // getResponseCode sends the request and waits for the reply; any status other than
            // 200, including other 2xx codes, returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
