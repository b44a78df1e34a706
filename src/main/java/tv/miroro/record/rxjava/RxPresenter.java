package tv.miroro.record.rxjava;

import io.reactivex.disposables.CompositeDisposable;

import tv.miroro.record.common.presenter.BasePresenter;

/**
 * Presenter whose subscriptions end with the view: replies that arrive after onDestroy see
 * isViewAttached() false and are dropped.
 */
public class RxPresenter<V> extends BasePresenter<V> {

    protected final CompositeDisposable disposables = new CompositeDisposable();

    public RxPresenter(V view) {
        super(view);
    }

    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
