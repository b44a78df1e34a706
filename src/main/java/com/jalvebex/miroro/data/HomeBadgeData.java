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
}
