package com.jalvebex.miroro.constants;

public class TimelineCategory implements java.io.Serializable {
    public String id;
    public String title;
    public String iconUrl;
    public String type;
    public String name;
    public String icon;
}
