/*
 * Callback for reporting an event by numeric id with any extra arguments.
 */
package com.jalvebex.miroro.record;

/**
 * 事件上报接口
 */
public interface EventReporter {
    void report(int eventId, Object... objs);
}
