/*
 * Task counters for total, done and failed, all starting at zero.
 */
package tv.miroro.record.datastruct;

public class CountInfo {
    /** 任务总数 */
    public int total = 0;
    /** 已完成任务 */
    public int done = 0;
    /** 失败任务 */
    public int failed = 0;
}
