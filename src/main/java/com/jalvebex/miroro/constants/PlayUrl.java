package com.jalvebex.miroro.constants;

public class PlayUrl implements java.io.Serializable {
    public String url;
    public String sdUrl;
    public String hdUrl;
    public String shdUrl;
    public String audioUrl;
    public String name;
}
