package tv.miroro.play.ui.base;

/** Base of the play module's presenters: the app's presenter base, which hands back its view. */
public abstract class BasePresenter<V> extends com.jalvebex.miroro.presenter.base.BasePresenter<V> {

    /** The attached view, or null after detach. */
    public V attachedView() {
        return view;
    }

    public V getView() {
        return view;
    }
}
