package com.jalvebex.miroro.constants;

public class TimeLineWrapper implements java.io.Serializable {
    public TimeLine timeline;
    public int commentPermissionType;
}
