package tv.miroro.zues.toolkit.rx;

import com.hwangjr.rxbus.thread.EventThread;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import tv.miroro.zues.toolkit.callback.ActionCallback;
import tv.miroro.zues.toolkit.task.BackgroundTask;
import tv.miroro.zues.toolkit.task.TaskCallback;
import tv.miroro.zues.utils.Logger;

/**
 * Runs work on the thread an {@link EventThread} names, now or after a delay. Each call answers
 * its Disposable, which cancels work not yet run; where a CompositeDisposable is given, the
 * Disposable is added to it too.
 */
public class RxExecutor {

    private static final String TAG = "RxExecutor";

    private static final Consumer<Throwable> LOG_ERROR = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Logger.error(TAG, "task failed", throwable);
        }
    };

    private static Scheduler scheduler(EventThread thread) {
        return EventThread.getScheduler(thread == null ? EventThread.MAIN_THREAD : thread);
    }

    private static Disposable keep(CompositeDisposable disposables, Disposable disposable) {
        if (disposables != null) {
            disposables.add(disposable);
        }
        return disposable;
    }

    public static Disposable post(EventThread thread, Runnable runnable) {
        return post(null, thread, runnable);
    }

    public static Disposable post(CompositeDisposable disposables, EventThread thread, final Runnable runnable) {
        return keep(disposables, scheduler(thread).scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Logger.error(TAG, "task failed", e);
                }
            }
        }));
    }

    /** Runs after delay milliseconds. */
    public static Disposable postDelayed(EventThread thread, long delay, Runnable runnable) {
        return postDelayed(null, thread, delay, TimeUnit.MILLISECONDS, runnable);
    }

    public static Disposable postDelayed(EventThread thread, long delay, TimeUnit unit, Runnable runnable) {
        return postDelayed(null, thread, delay, unit, runnable);
    }

    public static Disposable postDelayed(CompositeDisposable disposables, EventThread thread, long delay, TimeUnit unit, final Runnable runnable) {
        return keep(disposables, Observable.timer(delay, unit, scheduler(thread))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long ignored) {
                        runnable.run();
                    }
                }, LOG_ERROR));
    }

    public static Disposable action(EventThread thread, final ActionCallback callback) {
        return post(null, thread, new Runnable() {
            @Override
            public void run() {
                callback.call();
            }
        });
    }

    public static Disposable action(EventThread thread, Action action) {
        return action(null, thread, action);
    }

    public static Disposable action(CompositeDisposable disposables, EventThread thread, final Action action) {
        return post(disposables, thread, new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    Logger.error(TAG, "action failed", e);
                }
            }
        });
    }

    /** Hands value to consumer on the thread asked for. */
    public static <T> Disposable just(CompositeDisposable disposables, EventThread thread, T value, Consumer<T> consumer) {
        return keep(disposables, Observable.just(value).observeOn(scheduler(thread)).subscribe(consumer, LOG_ERROR));
    }

    /**
     * Calls callback.onStart on the main thread, runs task on the thread asked for, then gives its
     * result to onResult on the main thread; a task that throws gives onError instead.
     */
    @SuppressWarnings("unchecked")
    public static <R> Disposable execute(EventThread thread, final BackgroundTask<R> task, final TaskCallback<R> callback) {
        return Observable.fromCallable(new java.util.concurrent.Callable<Object[]>() {
                    @Override
                    public Object[] call() {
                        return new Object[]{task.doInBackground()};
                    }
                })
                .subscribeOn(scheduler(thread))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) {
                        if (callback != null) callback.onStart();
                    }
                })
                .subscribe(new Consumer<Object[]>() {
                    @Override
                    public void accept(Object[] result) {
                        if (callback != null) callback.onResult((R) result[0]);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.error(TAG, "background task failed", throwable);
                        if (callback != null) callback.onError();
                    }
                });
    }
}
