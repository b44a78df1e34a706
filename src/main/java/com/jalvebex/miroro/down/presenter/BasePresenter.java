/*
 * Lifecycle contract for a presenter that holds a view between attachView and detachView.
 */
package com.jalvebex.miroro.down.presenter;

public interface BasePresenter {
    void attachView(BaseView baseView);

    void detachView();
}
