/*
 * Three-stage callback: start notice, success carrying a T, end notice.
 */
package com.jalvebex.miroro.toolkit.function;

public interface RxCallBack<T> {
    void onStart();
    void onSuccess(T t);
    void onEnd();
}
