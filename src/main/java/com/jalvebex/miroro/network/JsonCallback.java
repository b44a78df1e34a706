package com.jalvebex.miroro.network;

import com.jalvebex.miroro.parser.ApiCallback;

/**
 * The callback that RequestManager's callers name: an ApiCallback.
 */
public interface JsonCallback extends ApiCallback {
}
