// Replacement for the download library's DownloadListener: progress, finish and error callbacks of
// one download, always called on the main thread, plus a free tag for the caller.
package com.lzy.okhttpserver.listener;

import com.lzy.okhttpserver.download.DownloadInfo;

public abstract class DownloadListener {

    private Object userTag;

    /** Called on every progress step and on every state change. */
    public abstract void onProgress(DownloadInfo downloadInfo);

    /** Called once the whole file has been saved. */
    public abstract void onFinish(DownloadInfo downloadInfo);

    /** Called when the download fails; errorMsg describes the failure. */
    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }
}
