package com.talnobex.csj.util;

/**
 * 穿山甲各类广告请求的图片尺寸(px)
 */
public class SizeSet {
    public static int splashWidth = 1080;
    public static int splashHeight = 1920;
    public static int bannerWidth = 600;
    public static int bannerHeight = 150;
    public static int popWidth = 600;
    public static int popHeight = 600;
    public static int nativeWidth = 640;
    public static int nativeHeight = 320;
    public static int RewardWidth = 1080;
}
