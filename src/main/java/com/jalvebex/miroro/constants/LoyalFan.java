package com.jalvebex.miroro.constants;

public class LoyalFan implements java.io.Serializable {
    public TimeLineUser userInfo;
    public String iconUrl;
}
