/*
 * A Runnable that forwards run to onTimer; subclasses give the delay and period Schedual uses.
 */
package com.tm.sdk.schedual;

public abstract class SchedualTask implements Runnable{

    @Override
    public void run() {
        onTimer();
    }

    protected abstract long getInitialDelay();

    protected abstract long getPeriod();

    protected abstract void onTimer();
}
