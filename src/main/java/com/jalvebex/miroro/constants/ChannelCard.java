package com.jalvebex.miroro.constants;

import java.util.ArrayList;

public class ChannelCard implements java.io.Serializable {
    public String count;
    public String dynamicCount;
    public String replyCount;
    public ArrayList<Object> items;
    public String badge;
    public String message;
}
