/*
 * Wraps a two-thread ScheduledThreadPoolExecutor that repeats tasks at a fixed rate in
 * milliseconds. A plain Runnable starts with no delay, and a SchedualTask supplies its own initial
 * delay and period. Each call returns a SchedualFuture that pairs the executor's future with the
 * task. After shutdown, scheduling returns null, and pending delayed or periodic work is dropped.
 */
package com.tm.sdk.schedual;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Schedual {

    private ScheduledThreadPoolExecutor schedual = null;

    public Schedual() {
        this.schedual = new ScheduledThreadPoolExecutor(2);                            // 创建定时器线程池
        this.schedual.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);        // 终止后不执行未执行完的任务
        this.schedual.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);        // 终止后不再继续周期任务
    }

    public void shutdown() {
        // 关闭定时器
        if (!this.schedual.isShutdown()) {
            this.schedual.shutdown();
        }
    }

    public SchedualFuture execute(Runnable task, int period) {
        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }

        // A shut-down pool gives null here rather than reaching scheduleAtFixedRate, so callers
        // must handle a null result.
        if (this.schedual.isShutdown()) {
            return null;
        }

        ScheduledFuture future;
        // scheduleAtFixedRate throws IllegalArgumentException when period is zero or negative.
        future = this.schedual.scheduleAtFixedRate(task, 0, period, TimeUnit.MILLISECONDS);
        return new SchedualFuture(future, task);
    }

    public SchedualFuture execute(SchedualTask task) {
        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }

        if (this.schedual.isShutdown()) {
            return null;
        }

        ScheduledFuture future;
        future = this.schedual.scheduleAtFixedRate(task, task.getInitialDelay(), task.getPeriod(), TimeUnit.MILLISECONDS);
        return new SchedualFuture(future, task);
    }
}
