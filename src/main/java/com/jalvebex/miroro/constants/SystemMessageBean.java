package com.jalvebex.miroro.constants;

public class SystemMessageBean implements java.io.Serializable {
    public String url;
    public String title;
    public String iconUrl;
    public String content;
    public int time;
}
