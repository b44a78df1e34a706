package tv.miroro.zues.toolkit.callback;

/** Work handed to RxExecutor.action, run on the thread asked for. */
public interface ActionCallback {

    void call(Object... params);
}
