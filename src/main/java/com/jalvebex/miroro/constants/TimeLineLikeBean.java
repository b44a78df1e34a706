package com.jalvebex.miroro.constants;

public class TimeLineLikeBean implements java.io.Serializable {
    public TimeLineUser mUser;
    public String mTime;
}
