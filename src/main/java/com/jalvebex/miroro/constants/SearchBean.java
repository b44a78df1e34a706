package com.jalvebex.miroro.constants;

public class SearchBean implements java.io.Serializable {
    public String keyword;
    public String extra;
    public long time;
    public String mSearchText;
    public String mBreakPoint;
    public long mSearchTime;
}
