/*
 * Plain counters per message category plus a count field. Nothing here derives count from the
 * others.
 */
package tv.miroro.record.datastruct;

public class MsgCountInfo
{
    public int chatCount = 0;
    public int giftCount = 0;
    public int systemCount = 0;
    public int timelineCommentCount = 0;
    public int messageBoardCount = 0;
    public int count = 0;
}
