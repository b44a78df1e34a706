package com.jalvebex.miroro.mvp;

import com.jalvebex.miroro.parser.ApiCallback;

/**
 * A request callback of a BasePresenter. A failure goes to onError only while the presenter's
 * view is attached, so a reply after the screen closed touches no view.
 */
public abstract class MvpHttpHandler implements ApiCallback {
    private final BasePresenter presenter;

    public MvpHttpHandler(BasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFailure(int code, String message) {
        if (presenter.isViewAttached()) {
            onError(code, message);
        }
    }

    /** A failed request or a reply whose code is not 0. */
    public void onError(int code, String message) {
    }

    /** Reports a reply that came back with an error code as a failure. */
    protected void dispatchFailure(int code, String message) {
        onFailure(code, message);
    }
}
