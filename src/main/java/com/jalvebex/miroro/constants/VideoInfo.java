package com.jalvebex.miroro.constants;

public class VideoInfo implements java.io.Serializable {
    public String shareInfo;
    public String userId;
    public String userName;
}
