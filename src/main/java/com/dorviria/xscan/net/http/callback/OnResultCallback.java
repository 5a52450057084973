package com.dorviria.xscan.net.http.callback;

/**
 * Result of a request to the scan service: the parsed response, or an error code and message.
 */
public interface OnResultCallback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
