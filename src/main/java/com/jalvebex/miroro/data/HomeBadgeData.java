package com.jalvebex.miroro.data;

public class HomeBadgeData implements java.io.Serializable {
    public String type;
    public String sysMessageCount;
    public String replyCount;
    public String timelineCount;
    public String count;
    public String upCount;
    public String subscriberCount;
    public String subhead;
    public String noticeCount;
    public String followCount;
    public String recordCount;
    public String extraCount;
}
