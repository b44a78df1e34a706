/*
 * Callbacks for an error code with message, a result, or loading done.
 */
package com.jalvebex.miroro.im;

public interface ImListener {
    void onError(int code, String message);

    void onResult(Object result);

    void onLoaded();
}
