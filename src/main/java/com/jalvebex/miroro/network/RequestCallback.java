package com.jalvebex.miroro.network;

import com.jalvebex.miroro.parser.ApiCallback;

/**
 * The callback that RequestManager's and NetworkApi's callers name: an ApiCallback.
 */
public interface RequestCallback extends ApiCallback {
}
