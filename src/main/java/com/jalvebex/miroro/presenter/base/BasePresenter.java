/*
 * Keeps a view of type T between attach and detach, so async callbacks can check isAttached before
 * touching it. view and mView are always set and cleared together, and attachView, detachView and
 * isViewAttached simply call attach, detach and isAttached.
 */
package com.jalvebex.miroro.presenter.base;

import android.support.annotation.NonNull;

import tv.miroro.zues.utils.StringUtils;

public abstract class BasePresenter<T> {

    protected T view;
    protected T mView;

    public void attach(@NonNull final T view) {
        this.view = StringUtils.checkNotNull(view);
        this.mView = view;
    }

    public void detach() {
        this.view = null;
        this.mView = null;
    }

    public boolean isAttached() {
        return (view != null);
    }

    public void attachView(@NonNull final T view) {
        attach(view);
    }

    public void detachView() {
        detach();
    }

    public boolean isViewAttached() {
        return isAttached();
    }

}
