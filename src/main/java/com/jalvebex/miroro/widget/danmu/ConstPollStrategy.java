/*
 * Returns one fixed polling interval whatever parser result is passed, does nothing on each poll,
 * and resetInterval restores the interval set at construction.
 */
package com.jalvebex.miroro.widget.danmu;

import com.jalvebex.miroro.constants.ParserRet;

import java.util.concurrent.TimeUnit;

public class ConstPollStrategy implements IPollStrategy<ParserRet> {

    private long intervalMillis;

    private final long initialIntervalMillis;

    public ConstPollStrategy(int interval, TimeUnit timeUnit) {
        // Converting to milliseconds and then dividing and multiplying by 1000 drops the
        // sub-second part, so 1500 ms becomes 1000 ms and anything under one second becomes 0.
        this.intervalMillis = timeUnit.toMillis(interval) / 1000 * 1000;
        this.initialIntervalMillis = this.intervalMillis;
    }

    @Override
    public long getIntervalFor(ParserRet value) {
        return intervalMillis;
    }

    @Override
    public long getInterval() {
        return intervalMillis;
    }

    @Override
    public void onPoll() {

    }

    @Override
    public void resetInterval() {
        this.intervalMillis = initialIntervalMillis;
    }
}
