// Replacement for the download library's DownloadManager: keeps the list of downloads and starts,
// pauses, restarts and removes them; each runs on the download thread pool and reports to its
// listener on the main thread.
package com.lzy.okhttpserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttpserver.task.DownloadThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    static final int NONE = 0;
    static final int WAITING = 1;
    static final int DOWNLOADING = 2;
    static final int PAUSE = 3;
    static final int FINISH = 4;
    static final int ERROR = 5;

    private static DownloadManager instance;

    /** Changed on the main thread only (every public method is called there). */
    private final List<DownloadInfo> tasks = new ArrayList<DownloadInfo>();
    private final DownloadThreadPool threadPool = new DownloadThreadPool();

    private DownloadManager() {
    }

    static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public DownloadThreadPool getThreadPool() {
        return threadPool;
    }

    /** The live list of downloads: later adds and removes show in the returned list. */
    public List<DownloadInfo> getAllTask() {
        return tasks;
    }

    /**
     * Adds a download of url into targetFolder (the file is named after the URL's last path
     * segment) and starts it; for a URL already in the list, resumes it unless it is running.
     */
    public void addTask(String url, DownloadListener listener, String targetFolder) {
        DownloadInfo info = find(url);
        if (info == null) {
            info = new DownloadInfo(url, targetFolder, fileNameOf(url));
            tasks.add(info);
        }
        if (listener != null) {
            info.setListener(listener);
        }
        int state = info.getState();
        if (state == WAITING || state == DOWNLOADING) {
            return;
        }
        start(info, state == FINISH);
    }

    public void pauseTask(String url) {
        DownloadInfo info = find(url);
        if (info != null) {
            pause(info);
        }
    }

    public void pauseAllTask() {
        for (DownloadInfo info : tasks) {
            pause(info);
        }
    }

    /** Stops the download, deletes its file and takes it out of the list. */
    public void removeTask(String url) {
        DownloadInfo info = find(url);
        if (info == null) {
            return;
        }
        stop(info, NONE);
        tasks.remove(info);
        File file = new File(info.getTargetPath());
        if (file.exists()) {
            file.delete();
        }
    }

    /** Stops the download and starts it again from the first byte. */
    public void restartTask(String url) {
        DownloadInfo info = find(url);
        if (info == null) {
            return;
        }
        stop(info, NONE);
        info.setDownloadLength(0);
        info.setTotalLength(0);
        start(info, true);
    }

    private void start(DownloadInfo info, boolean fromScratch) {
        DownloadTask task = new DownloadTask(this, info, fromScratch);
        synchronized (info) {
            if (info.task != null) {
                info.task.cancel();
                threadPool.getExecutor().remove(info.task);
            }
            info.task = task;
            info.setState(WAITING);
        }
        notifyProgress(info);
        threadPool.getExecutor().execute(task);
    }

    private void pause(DownloadInfo info) {
        synchronized (info) {
            int state = info.getState();
            if (state != WAITING && state != DOWNLOADING) {
                return;
            }
        }
        stop(info, PAUSE);
        notifyProgress(info);
    }

    private void stop(DownloadInfo info, int newState) {
        synchronized (info) {
            if (info.task != null) {
                info.task.cancel();
                threadPool.getExecutor().remove(info.task);
                info.task = null;
            }
            int state = info.getState();
            if (state == WAITING || state == DOWNLOADING || newState == NONE) {
                info.setState(newState);
            }
        }
    }

    private DownloadInfo find(String url) {
        for (DownloadInfo info : tasks) {
            if (info.getUrl().equals(url)) {
                return info;
            }
        }
        return null;
    }

    private static String fileNameOf(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "download" : name;
    }

    void notifyProgress(final DownloadInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = info.getListener();
                if (listener != null) {
                    listener.onProgress(info);
                }
            }
        });
    }

    void notifyFinish(final DownloadInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = info.getListener();
                if (listener != null) {
                    listener.onProgress(info);
                    listener.onFinish(info);
                }
            }
        });
    }

    void notifyError(final DownloadInfo info, final String message, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = info.getListener();
                if (listener != null) {
                    listener.onProgress(info);
                    listener.onError(info, message, e);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
