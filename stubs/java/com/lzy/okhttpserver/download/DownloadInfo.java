// Replacement for the download library's DownloadInfo: the state and progress of one download
// (its URL, target file, lengths, speed and listener).
package com.lzy.okhttpserver.download;

import com.lzy.okhttpserver.listener.DownloadListener;

import java.io.File;

public class DownloadInfo {

    private final String url;
    private final String targetFolder;
    private final String fileName;
    private volatile int state = DownloadManager.NONE;
    private volatile long downloadLength;
    private volatile long totalLength;
    private volatile long networkSpeed;
    private volatile DownloadListener listener;
    /** The run that owns this download now; guarded by this object. */
    DownloadTask task;

    DownloadInfo(String url, String targetFolder, String fileName) {
        this.url = url;
        this.targetFolder = targetFolder;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTargetPath() {
        return new File(targetFolder, fileName).getAbsolutePath();
    }

    /**
     * 0 none, 1 waiting, 2 downloading, 3 paused, 4 finished, 5 error.
     */
    public int getState() {
        return state;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    /** Total length in bytes, or 0 while unknown. */
    public long getTotalLength() {
        return totalLength;
    }

    /** Bytes per second while downloading, else 0. */
    public long getNetworkSpeed() {
        return networkSpeed;
    }

    /** Fraction done, from 0 to 1. */
    public float getProgress() {
        long total = totalLength;
        if (total <= 0) {
            return 0f;
        }
        return Math.min(1f, (float) downloadLength / total);
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    void setState(int state) {
        this.state = state;
        if (state != DownloadManager.DOWNLOADING) {
            this.networkSpeed = 0;
        }
    }

    void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }
}
