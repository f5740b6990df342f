// Replacement for xUtils 2's RequestCallBack: the listener of a request, called on the
// main thread (onStart, then onLoading any number of times, then onSuccess or onFailure, or onCancelled).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public RequestCallBack() {
    }

    /** Called once, before the request goes out. */
    public void onStart() {
    }

    /**
     * Progress of the transfer: total is the byte count to move (-1 when unknown), current
     * the bytes moved so far; isUploading is true while the request body is being sent.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** Called once when the request is cancelled; no other callback follows. */
    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
