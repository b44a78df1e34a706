package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.parser.ApiCallback;

/**
 * The callback that MyHttpMgr's callers name: an ApiCallback (a class, as the Kotlin callers
 * construct it).
 */
public abstract class MyHttpHandler implements ApiCallback {
}
