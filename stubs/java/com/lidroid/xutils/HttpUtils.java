// Replacement for xUtils 2's HttpUtils: sends form/multipart requests and downloads files
// over HttpURLConnection in the background, reporting to a RequestCallBack on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

    private static final int DEFAULT_TIMEOUT_MS = 15000;

    private volatile int timeoutMillis = DEFAULT_TIMEOUT_MS;

    public HttpUtils() {
    }

    /** Sets the connect and read timeout, in milliseconds, of the requests sent after it. */
    public HttpUtils configTimeout(int timeout) {
        this.timeoutMillis = timeout;
        return this;
    }

    /**
     * Sends the request: for POST the body parameters go in the body (url-encoded form, or
     * multipart/form-data when a parameter is a File); for GET the text parameters are added
     * to the URL's query string. The callback's result is the response body as a String.
     */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
            RequestParams params, RequestCallBack<T> callBack) {
        return HttpHandler.startRequest(method, url, params, timeoutMillis, callBack);
    }

    /**
     * GETs url into the file target (its folders are created). With autoResume, a partial file
     * on disk is continued with a Range request; a server answering 416 to it is reported as
     * onFailure with the message "maybe the file has downloaded completely". autoRename is
     * accepted and ignored: the file is always saved at target.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callBack) {
        return HttpHandler.startDownload(url, target, autoResume, timeoutMillis, callBack);
    }
}
