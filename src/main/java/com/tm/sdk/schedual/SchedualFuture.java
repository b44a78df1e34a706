package com.tm.sdk.schedual;

import java.util.concurrent.ScheduledFuture;

/**
 * 定时任务的句柄
 */
public class SchedualFuture {
    private final ScheduledFuture future;
    private final Runnable task;

    public SchedualFuture(ScheduledFuture future, Runnable task) {
        this.future = future;
        this.task = task;
    }

    public void cancel() {
        future.cancel(false);
    }

    public Runnable getTask() {
        return task;
    }
}
