/*
 * Key-value cache shared through one process-wide instance. put stores every value in a HashMap
 * and also serializes Serializable values to one file per key. getObject checks memory first, then
 * falls back to that file and puts the result back into memory. Both public methods are
 * synchronized on the instance, so map and file access from different threads never interleave.
 */
package com.brineria.kaouyu.entity;

import android.content.Context;

import com.brineria.kaouyu.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 按 key 缓存对象：先放内存；可序列化的对象同时写到缓存目录下的 AppCache 文件夹，重启后仍可读到。
 */
public class AppCacheUtils {
    /**
     * Created lazily by getInstance. It holds the application context, so no activity is kept
     * alive by the cache.
     */
    private static AppCacheUtils instance;

    private Context context;
    private final Map<String, Object> memory = new HashMap<String, Object>();

    private AppCacheUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppCacheUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppCacheUtils(context);
        } else {
            // Later calls replace the stored context with the caller's application context, which
            // is normally the same object.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        memory.put(key, value);
        if (value instanceof Serializable) {
            ObjectOutputStream oos = null;
            try {
                // Overwrites any earlier file for the key. If writing fails, the stack trace is
                // printed and the value stays in memory only.
                oos = new ObjectOutputStream(new FileOutputStream(fileFor(key)));
                oos.writeObject(value);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            // Removes any file left by an earlier Serializable value for this key, so a getObject
            // after a restart cannot return that old value.
            fileFor(key).delete();
        }
    }

    /** 取出 key 对应的对象，没有时返回 null */
    public synchronized Object getObject(String key) {
        // Uses containsKey rather than a null check, so a key stored with null returns null
        // without touching the disk.
        if (memory.containsKey(key)) {
            return memory.get(key);
        }
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            Object value = ois.readObject();
            // Keeps the deserialized value in memory so later reads skip the disk. A corrupt or
            // incompatible file yields null and is left in place.
            memory.put(key, value);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Maps a key to cacheDir/AppCache/ plus the MD5.getMessageDigest result of the key bytes,
     * creating the folder on first use. key.getBytes uses the platform default charset.
     */
    private File fileFor(String key) {
        File dir = new File(context.getCacheDir(), "AppCache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, MD5.getMessageDigest(key.getBytes()));
    }
}
