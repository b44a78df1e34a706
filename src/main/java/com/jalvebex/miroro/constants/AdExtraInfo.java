package com.jalvebex.miroro.constants;

/**
 * The ad part of a list item: its ad code, the least seconds between two shows of that code, and
 * the corner its "ad" tag sits in (1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left).
 */
public class AdExtraInfo implements java.io.Serializable {
    public String mCode;
    public int mIntervalTime;
    public int mDisplayTagLocation;
}
