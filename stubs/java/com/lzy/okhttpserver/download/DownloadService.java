// Replacement for the download library's DownloadService: hands out the one DownloadManager.
package com.lzy.okhttpserver.download;

import android.content.Context;

public final class DownloadService {

    private DownloadService() {
    }

    public static DownloadManager getDownloadManager(Context context) {
        return DownloadManager.getInstance();
    }
}
