/*
 * Encodes a bitmap as lossless PNG bytes held in memory; for PNG the quality argument of 100 has
 * no effect.
 */
package com.brineria.kaouyu.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 位图工具
 */
public class BitmapUtil {

    /** 位图转 PNG 字节 */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
