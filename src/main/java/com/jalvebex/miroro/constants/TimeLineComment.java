package com.jalvebex.miroro.constants;

public class TimeLineComment implements java.io.Serializable {
    public TimeLineUser mCreator;
    public String mCreateTime;
    public String mContent;
    public String mId;
}
