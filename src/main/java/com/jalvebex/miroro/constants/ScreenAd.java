package com.jalvebex.miroro.constants;

public class ScreenAd implements java.io.Serializable {
    public String imageUrl;
    public boolean showSkip;
    public String linkUrl;
    public int duration;
}
