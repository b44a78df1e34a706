package com.jalvebex.miroro.widget.editbar;

/**
 * What a tapped news row or reply carries to the edit bar: the news item, the reply answered
 * (null for the news item itself), that reply's author name and uid.
 */
public class TimeLineExtraObject {
    public String targetId;
    public String replyId;
    public String userName;
    public String userId;
}
