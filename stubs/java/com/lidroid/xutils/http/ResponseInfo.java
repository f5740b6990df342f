// Replacement for xUtils 2's ResponseInfo: carries the outcome of a successful request
// (the body as a String for send, the saved File for download) in the public field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
