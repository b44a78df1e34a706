package com.jalvebex.miroro.constants;

import com.jalvebex.miroro.data.StatsInfo;

public class DynamicsItem implements java.io.Serializable {
    public String id;
    public String content;
    public boolean liked;
    public long likeCount;
    public long commentCount;
    public StatsInfo creator;
    public StatsInfo user;
    public boolean subscribed;
    public String trackInfo;
    public String tls;
    public String trackingParams;
    public java.util.List<TimeLineAttachment> attachments;
}
