// Replacement for the download library's download task: fetches one URL over HttpURLConnection on
// a pool thread, resuming a partial file with a Range request when the server allows it.
package com.lzy.okhttpserver.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {

    private static final int BUFFER_SIZE = 8192;
    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final int MAX_REDIRECTS = 5;

    private final DownloadManager manager;
    private final DownloadInfo info;
    private final boolean fromScratch;
    private volatile boolean cancelled;

    DownloadTask(DownloadManager manager, DownloadInfo info, boolean fromScratch) {
        this.manager = manager;
        this.info = info;
        this.fromScratch = fromScratch;
    }

    /** Stops the run; the caller sets the new state. Call while holding the info's lock. */
    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        synchronized (info) {
            if (cancelled || info.task != this) {
                return;
            }
            info.setState(DownloadManager.DOWNLOADING);
        }
        manager.notifyProgress(info);
        try {
            File folder = new File(info.getTargetFolder());
            if (!folder.exists() && !folder.mkdirs() && !folder.isDirectory()) {
                throw new IOException("cannot create folder " + folder);
            }
            File target = new File(info.getTargetPath());
            if (fromScratch && target.exists() && !target.delete()) {
                throw new IOException("cannot delete " + target);
            }
            download(target, true);
            synchronized (info) {
                if (cancelled) {
                    return;
                }
                info.setState(DownloadManager.FINISH);
            }
            manager.notifyFinish(info);
        } catch (Exception e) {
            synchronized (info) {
                if (cancelled) {
                    return;
                }
                info.setState(DownloadManager.ERROR);
            }
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            manager.notifyError(info, "download failed: " + message, e);
        }
    }

    private void download(File target, boolean mayResume) throws IOException {
        long start = mayResume && target.exists() ? target.length() : 0;
        HttpURLConnection conn = open(info.getUrl(), start);
        try {
            int code = conn.getResponseCode();
            if (code == 416 && start > 0) {
                // The saved part does not fit the file on the server: start again from nothing.
                conn.disconnect();
                if (!target.delete()) {
                    throw new IOException("cannot delete " + target);
                }
                download(target, false);
                return;
            }
            boolean append;
            long total;
            long length = conn.getContentLengthLong();
            if (code == HttpURLConnection.HTTP_PARTIAL && start > 0) {
                append = true;
                total = length >= 0 ? start + length : 0;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                start = 0;
                total = Math.max(0, length);
            } else {
                throw new IOException("HTTP " + code + " for " + info.getUrl());
            }
            info.setDownloadLength(start);
            info.setTotalLength(total);
            copy(conn.getInputStream(), target, append, start);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(String address, long start) throws IOException {
        URL url = new URL(address);
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null) {
                // Follows redirects across http and https too.
                url = new URL(url, conn.getHeaderField("Location"));
                conn.disconnect();
                continue;
            }
            return conn;
        }
        throw new IOException("too many redirects for " + address);
    }

    private void copy(InputStream in, File target, boolean append, long start) throws IOException {
        OutputStream out = new FileOutputStream(target, append);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            long downloaded = start;
            long lastNotify = System.currentTimeMillis();
            long bytesSinceNotify = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                synchronized (info) {
                    // Checked and written under the lock: once cancel() has run, a resumed run
                    // can measure the file without this one writing to it again.
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                }
                downloaded += n;
                bytesSinceNotify += n;
                info.setDownloadLength(downloaded);
                long now = System.currentTimeMillis();
                if (now - lastNotify >= PROGRESS_INTERVAL_MS) {
                    info.setNetworkSpeed(bytesSinceNotify * 1000 / Math.max(1, now - lastNotify));
                    lastNotify = now;
                    bytesSinceNotify = 0;
                    manager.notifyProgress(info);
                }
            }
            out.flush();
            if (info.getTotalLength() <= 0) {
                info.setTotalLength(downloaded);
            } else if (downloaded < info.getTotalLength()) {
                throw new IOException("connection closed after " + downloaded + " of "
                        + info.getTotalLength() + " bytes");
            }
        } finally {
            try {
                out.close();
            } finally {
                in.close();
            }
        }
    }
}
