/*
 * Extracts every entry of a zip archive into a target directory, creating folders as needed and
 * overwriting existing files, then optionally deletes the archive. Each entry's resolved path is
 * checked against the target before anything is written for it.
 */
package com.brineria.kaouyu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtils {

    /**
     * 把 zipPath 解压到 targetDir（目录不存在时创建，同名文件覆盖）。
     * deleteZip 为 true 时解压成功后删除压缩包。
     */
    public static void unzip(String zipPath, String targetDir, boolean deleteZip) throws IOException {
        File target = new File(targetDir);
        if (!target.exists()) {
            target.mkdirs();
        }
        // The trailing separator makes the prefix test reject siblings such as "out2" when the
        // target is "out".
        String targetPath = target.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            byte[] buf = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                // 条目路径不能跳出目标目录
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    // Throwing aborts the whole run: entries already written stay on disk and the
                    // archive is not deleted.
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives may omit directory entries, so parent folders are created for each
                // file.
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream is = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    os.close();
                    is.close();
                }
            }
        } finally {
            zipFile.close();
        }
        // Reached only if every entry was extracted without an exception; the result of delete is
        // ignored.
        if (deleteZip) {
            new File(zipPath).delete();
        }
    }
}
