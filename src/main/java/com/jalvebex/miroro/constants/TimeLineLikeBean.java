package com.jalvebex.miroro.constants;

public class TimeLineLikeBean implements java.io.Serializable {
    public String mUser;
    public String mTime;
}
