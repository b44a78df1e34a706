package com.jalvebex.miroro.mvp;

/**
 * Holds a contract's model, and its view between attachView and detachView. The base screens
 * (BaseMvpActivity, BaseMvpFragment) attach, start, detach and destroy it.
 */
public abstract class BasePresenter<M extends IModel, V extends IView> {
    protected M model;
    private V view;

    public BasePresenter(M model) {
        this.model = model;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /** Runs once the screen's views exist. */
    public void start() {
    }

    /** Runs when the screen goes, after detachView. */
    public void onDestroy() {
    }
}
