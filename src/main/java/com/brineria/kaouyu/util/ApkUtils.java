/*
 * Helpers for an APK file. They read the package name from the archive, check whether that package
 * is already installed, and open the system install or uninstall screen through an intent.
 */
package com.brineria.kaouyu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * apk 安装包工具
 */
public class ApkUtils {

    /** 安装包 file 对应的应用是否已安装 */
    public static boolean isAvailable(Context context, File file) {
        // Only the package name is compared, so any installed version of that package counts,
        // whether older or newer than the file.
        String packageName = getPackageName(context, file.getAbsolutePath());
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 读取安装包的包名，不是有效的 apk 时返回 null */
    public static String getPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        // getPackageArchiveInfo returns null for a missing or unparsable file, and that null is
        // passed on to the caller.
        return info == null ? null : info.packageName;
    }

    /** 打开系统的卸载界面 */
    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 打开系统的安装界面 */
    public static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
