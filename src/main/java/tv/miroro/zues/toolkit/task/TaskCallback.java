package tv.miroro.zues.toolkit.task;

/** The main-thread half of RxExecutor.execute: onStart before the task, then onResult or onError. */
public interface TaskCallback<R> {

    void onStart();

    void onResult(R result);

    void onError();
}
