/*
 * Resolves cache file paths under the directory that JFileKit.getDiskCacheDir chooses.
 */
package com.brineria.kaouyu.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存文件路径
 */
public class CacheFileUtil {

    /** 应用缓存目录路径（同 JFileKit.getDiskCacheDir） */
    public static String getDiskCachePath(Context context) {
        return JFileKit.getDiskCacheDir(context);
    }

    /** 缓存目录下名为 uniqueName 的文件 */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Joins the parts as a plain string, so uniqueName "img" yields cacheDir/img; nothing is
        // created on disk.
        return new File(getDiskCachePath(context) + File.separator + uniqueName);
    }
}
