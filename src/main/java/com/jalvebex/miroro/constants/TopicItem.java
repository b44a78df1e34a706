package com.jalvebex.miroro.constants;

public class TopicItem implements java.io.Serializable {
    public String cover;
    public String title;
    public String count;
    public String description;
    public String id;
}
