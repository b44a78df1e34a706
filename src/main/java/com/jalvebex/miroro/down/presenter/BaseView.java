/*
 * The view side of the pairing, which receives its presenter typed as T.
 */
package com.jalvebex.miroro.down.presenter;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
