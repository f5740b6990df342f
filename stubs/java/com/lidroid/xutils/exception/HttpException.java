// Replacement for xUtils 2's HttpException: the error handed to RequestCallBack.onFailure
// when a request fails (I/O error or an HTTP status of 300 or more).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
