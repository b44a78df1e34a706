package com.jalvebex.miroro.constants;

public class ScreenAd implements java.io.Serializable {
    public String imageUrl;
    public String showSkip;
    public String linkUrl;
    public String duration;
}
