/*
 * Shows network images in ImageViews. A cache hit is set at once; otherwise one of three daemon
 * threads downloads and decodes the bitmap, stores it in an LRU memory cache and posts to the main
 * thread to set it. The pending map keeps the latest URL requested for each view, so an older,
 * slower result never replaces a newer one in a recycled view.
 */
package com.brineria.kaouyu.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：后台线程用 HttpURLConnection 下载，放入内存缓存，再在主线程设置到 ImageView。
 */
public class AsyncImageLoader {
    private static AsyncImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 每个 ImageView 最近一次请求的地址，旧请求回来时不覆盖新图 */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    private AsyncImageLoader() {
        // The budget is in bytes because sizeOf counts each bitmap's byte size. With a 256 MB
        // maximum heap, the cache holds up to 32 MB of bitmaps and evicts the least recently used.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AsyncImageLoader");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * context is not used; one loader is shared by all callers.
     */
    public static synchronized AsyncImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    /**
     * 把 imageUrl 的图片显示到 imageView。parent 暂未使用（调用处都传 null）。
     * 缓存命中时立即设置，否则下载完成后在主线程设置；下载失败时 imageView 保持原样。
     */
    public void loadBitmaps(View parent, final ImageView imageView, final String imageUrl) {
        // Must be called on the main thread, since a cache hit sets the image directly.
        Bitmap cached = memoryCache.get(imageUrl);
        if (cached != null) {
            synchronized (pending) {
                // Clearing the pending entry stops an earlier in-flight download for this view
                // from overwriting the cached image.
                pending.remove(imageView);
            }
            imageView.setImageBitmap(cached);
            return;
        }
        synchronized (pending) {
            pending.put(imageView, imageUrl);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(imageUrl);
                // A failed or undecodable download caches nothing and leaves the view unchanged.
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(imageUrl, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            // Runs on the main thread. If the view has since been asked for
                            // another URL, or was served from cache, the bitmap stays cached but
                            // is not shown.
                            if (!imageUrl.equals(pending.get(imageView))) {
                                return;
                            }
                            pending.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which the caller treats as
                // a failure.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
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
