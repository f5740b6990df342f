/*
 * Hashes a byte array with MD5 and renders the 16-byte digest as 32 lowercase hex characters, or
 * returns null if the platform has no MD5.
 */
package com.brineria.kaouyu.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具
 */
public class MD5 {

    /** 返回 buffer 的 MD5 摘要，32 位小写十六进制 */
    public static String getMessageDigest(byte[] buffer) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(buffer);
            char[] str = new char[digest.length * 2];
            int k = 0;
            for (byte b : digest) {
                // Byte 0xA5 sign-extends to 0xFFFFFFA5; >>> 4 followed by & 0xf keeps 0xA, so the
                // pair written is "a5".
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
