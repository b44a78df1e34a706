package tv.miroro.record.common.presenter;

/**
 * Presenter of a screen that shows one list.
 */
public class ListPresenter<V> extends BasePresenter<V> {

    public ListPresenter(V view) {
        super(view);
    }
}
