package com.jalvebex.miroro.constants;

public class ChannelCard implements java.io.Serializable {
    public String count;
    public String dynamicCount;
    public String replyCount;
    public String items;
    public String badge;
    public String message;
}
