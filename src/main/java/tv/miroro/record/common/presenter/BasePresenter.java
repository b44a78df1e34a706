package tv.miroro.record.common.presenter;

/**
 * Presenter driven by the lifecycle of the BaseActivity or BaseFragment that created it. The view
 * is released on destroy.
 */
public class BasePresenter<V> {

    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        view = null;
    }
}
