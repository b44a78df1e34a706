package com.jalvebex.miroro.constants;

public class TimeLineComment implements java.io.Serializable {
    public String mCreator;
    public String mCreateTime;
    public String mContent;
    public String mId;
}
