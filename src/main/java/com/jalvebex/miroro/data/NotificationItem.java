package com.jalvebex.miroro.data;

public class NotificationItem implements java.io.Serializable {
    public String breakpoint;
    public String id;
    public String title;
    public String content;
    public String icon;
    public long createdTime;
    public String url;
}
