package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.parser.ApiCallback;

/**
 * The callback that MyHttpMgr's callers name: an ApiCallback.
 */
public interface MyHttpHandler extends ApiCallback {
}
