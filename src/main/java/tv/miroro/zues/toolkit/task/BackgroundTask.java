package tv.miroro.zues.toolkit.task;

/** The background half of RxExecutor.execute: its result goes to the TaskCallback on the main thread. */
public interface BackgroundTask<R> {

    R doInBackground(Object... params);
}
