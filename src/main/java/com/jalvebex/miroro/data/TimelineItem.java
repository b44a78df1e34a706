package com.jalvebex.miroro.data;

public class TimelineItem implements java.io.Serializable {
    public String url;
    public String title;
    public int type;
    public String cover;
    public String targetKey;
    public String id;
    public String extra;
    public String extraText;
}
