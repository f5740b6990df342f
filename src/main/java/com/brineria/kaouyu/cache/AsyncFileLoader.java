/*
 * Downloads a URL into the cache directory's audio folder on one of three daemon worker threads,
 * reusing an earlier non-empty download, then opens the file. The open FileInputStream is posted
 * to the caller's Handler, or what=-1 is posted on any failure. submit records each job's Future
 * in tasks so that cancelAllTasks can interrupt it, and the shared tasks lock decides whether a
 * finishing job still reports. The loader does not close a stream it has sent; the Handler's code
 * owns it.
 */
package com.brineria.kaouyu.cache;

import android.content.Context;
import android.os.Handler;

import com.brineria.kaouyu.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络文件（音频）：下载到缓存目录的 audio 文件夹（已下载过则直接用），
 * 再把打开的 FileInputStream 作为 msg.obj 发给调用方的 Handler，在该 Handler 的线程（主线程）处理。
 */
public class AsyncFileLoader {
    private static AsyncFileLoader instance;

    private Context context;
    private final ExecutorService executor;
    private final List<Future<?>> tasks = new ArrayList<Future<?>>();

    private AsyncFileLoader(Context context) {
        this.context = context.getApplicationContext();
        // A fixed pool of three threads runs at most three downloads at once, and further requests
        // queue. Daemon threads do not keep the process alive.
        executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AsyncFileLoader");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized AsyncFileLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncFileLoader(context);
        } else {
            // Later calls swap in the newest caller's application context, which submit uses to
            // find the cache directory.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** 成功时发 what=0、obj=FileInputStream；失败时发 what=-1 */
    public void loadFiles(String url, Handler handler) {
        submit(url, 0, handler);
    }

    /** 成功时发 what=num（调用方用来核对是否仍是当前题）、obj=FileInputStream；失败时发 what=-1 */
    public void loadFiles2(String url, int num, Handler handler) {
        submit(url, num, handler);
    }

    /** 取消所有未完成的加载，被取消的加载不再发消息 */
    public void cancelAllTasks() {
        synchronized (tasks) {
            for (Future<?> task : tasks) {
                // cancel(true) interrupts a running job. The job checks its interrupt flag under
                // this same lock, so once this block ends no cancelled job can still send a
                // message.
                task.cancel(true);
            }
            tasks.clear();
        }
    }

    private void submit(final String url, final int what, final Handler handler) {
        final File dir = new File(context.getCacheDir(), "audio");
        synchronized (tasks) {
            // The one-element array lets the job reach its own Future, which exists only after
            // executor.submit returns. Submitting and adding under the tasks lock keeps the job
            // out of its own locked block until self[0] is set.
            final Future<?>[] self = new Future<?>[1];
            Runnable job = new Runnable() {
                @Override
                public void run() {
                    FileInputStream fis = null;
                    try {
                        File file = fetch(url, dir);
                        fis = new FileInputStream(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    synchronized (tasks) {
                        // A job interrupted by cancelAllTasks closes the stream it opened and
                        // sends nothing.
                        if (Thread.currentThread().isInterrupted()) {
                            closeQuietly(fis);
                            return;
                        }
                        tasks.remove(self[0]);
                    }
                    if (fis != null) {
                        handler.obtainMessage(what, fis).sendToTarget();
                    } else {
                        handler.obtainMessage(-1).sendToTarget();
                    }
                }
            };
            self[0] = executor.submit(job);
            tasks.add(self[0]);
        }
    }

    /** 返回 url 对应的本地文件，本地没有时先下载（先写临时文件，完成后改名） */
    private static File fetch(String url, File dir) throws Exception {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the MD5 digest string of the URL's UTF-8 bytes, so a given URL maps to
        // the same cached file on every call.
        File file = new File(dir, MD5.getMessageDigest(url.getBytes("UTF-8")));
        if (file.exists() && file.length() > 0) {
            return file;
        }
        // The thread id in the temp name stops two workers fetching the same URL from writing one
        // temp file. A half-written file never carries the final name.
        File tmp = new File(dir, file.getName() + ".tmp" + Thread.currentThread().getId());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    // Checking the interrupt flag between chunks lets cancelAllTasks stop a
                    // download part way; the catch below then deletes the partial temp file.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    os.write(buf, 0, len);
                }
            } finally {
                os.close();
                is.close();
            }
        } catch (Exception e) {
            tmp.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
        // The rename can fail when another worker has already saved the same URL. Its file is then
        // used and this temp copy is dropped.
        if (!tmp.renameTo(file)) {
            tmp.delete();
            if (!file.exists()) {
                throw new java.io.IOException("Cannot save " + file);
            }
        }
        return file;
    }

    private static void closeQuietly(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception ignored) {
            }
        }
    }
}
