package com.jalvebex.miroro.constants;

public class LoyalFan implements java.io.Serializable {
    public String userInfo;
    public String iconUrl;
}
