/*
 * Checks whether external storage is mounted and how many bytes on it this app can still use.
 */
package com.brineria.kaouyu.util;

import android.os.Environment;

/**
 * SD 卡工具
 */
public class SDCardUtils {

    /** SD 卡是否已挂载可用 */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** SD 卡剩余可用空间，单位 byte；不可用时为 0 */
    public static long getSDCardAvailableSize() {
        // Unmounted storage reports 0 instead of querying the path.
        if (!isSDCardEnable()) {
            return 0;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
