/*
 * Resolves storage paths and writes byte arrays to files. getDiskCacheDir prefers the external
 * cache directory when storage is mounted. getFile creates its directory and overwrites the target
 * file. createFileOnSDuyutongd builds a folder under the root returned by getSDuyutongdPath.
 */
package com.brineria.kaouyu.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件与存储路径工具
 */
public class JFileKit {

    /** 应用缓存目录：外部存储挂载时用外部缓存目录，否则用内部缓存目录 */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even while storage is mounted, so the internal cache
        // directory is the fallback in both cases.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    /** 把 data 写入 dirPath/fileName 并返回该文件，写入失败返回 null */
    public static File getFile(byte[] data, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates any existing file of that name. A failed mkdirs is not
            // checked; it surfaces here as an IOException, and the method returns null.
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** 在 SD 卡根目录下创建文件夹 dirName（已存在则不动），返回其路径 */
    public static String createFileOnSDuyutongd(String dirName) {
        File dir = new File(getSDuyutongdPath(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** SD 卡根目录路径 */
    public static String getSDuyutongdPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
