/*
 * Reports live-room quality statistics to a server through PollHttpExecutor.reportQos, either as
 * one-shot pushes or as a repeating poll. startPolling stores the room and user ids. It then sends
 * the serialized RecQos every five seconds, passing each response and lifecycle event to an
 * optional HttpHandler. pushQos reuses those stored ids, so it sends nothing until startPolling
 * has set both to positive values. stopPolling cancels outstanding one-shot pushes and the poll
 * together.
 */
package tv.miroro.record.poll.utils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.concurrent.TimeUnit;

import tv.miroro.record.http.HttpHandler;
import tv.miroro.record.poll.api.PollHttpExecutor;

public class LiveRoomQosPush {
    private final String LOG_TAG = "LiveRoomQosPush";

    /**
     * Poll period in seconds; the first report goes out immediately because the initial delay is
     * zero.
     */
    private final long INTERVAL_SECONDS = 5;
    private Disposable disposable;
    /**
     * Holds in-flight one-shot pushes so stopPolling can cancel them; clear disposes them but
     * leaves the container usable for later pushes.
     */
    private final CompositeDisposable pushDisposables = new CompositeDisposable();
    private int uid;
    private long roomId;

    public void pushQos(RecQos qos) {
        if (qos == null || roomId <= 0 || uid <= 0) {
            return;
        }
        // The JSON snapshot is taken before the counters are reset, so this report carries the
        // counts gathered since the previous push and the next one starts from zero.
        String json = qos.toJson();
        qos.lagCount = 0;
        qos.dropCount = 0;
        qos.sendCount = 0;

        Flowable<String> flowable = PollHttpExecutor.getInstance().reportQos(roomId, uid, json);
        // retry() with no argument resubscribes on every error without limit, so a failing request
        // repeats until it succeeds or stopPolling disposes it; the empty subscribe ignores the
        // response.
        pushDisposables.add(flowable.subscribeOn(Schedulers.io())
                .onBackpressureLatest()
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe());
    }

    public void startPolling(long roomId, int uid, final RecQos qos, final HttpHandler handler) {
        // Disposing any earlier poll first keeps at most one interval timer running per instance.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        this.roomId = roomId;
        this.uid = uid;
        disposable = Flowable.interval(0, INTERVAL_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .onBackpressureLatest()
                .flatMap(new Function<Long, Flowable<String>>() {
                    @Override
                    public Flowable<String> apply(Long aLong) throws Exception {
                        // Each tick builds a fresh request from qos.toJson() at that moment, so
                        // the counters are read live; unlike pushQos, they are not reset here.
                        return PollHttpExecutor.getInstance().reportQos(roomId, uid, qos.toJson());
                    }
                })
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<String>() {
                    @Override
                    protected void onStart() {
                        super.onStart();

                        if (handler != null) {
                            handler.onStart();
                        }
                    }

                    @Override
                    public void onNext(String s) {
                        onResult(s);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (handler != null) {
                            handler.onError(t);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (handler != null) {
                            handler.onComplete();
                        }
                    }

                    // Hands each response body to the handler's onSuccess when a handler was
                    // given.
                    public void onResult(String result) {
                        if (handler != null) {
                            handler.onSuccess(result);
                        }
                    }
                });
    }

    public void stopPolling() {
        // Cancels pending one-shot pushes as well as the poll; the stored ids stay set, so pushQos
        // still sends after this.
        pushDisposables.clear();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
