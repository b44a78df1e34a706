package com.jalvebex.miroro.constants;

public class TimeLineWrapper implements java.io.Serializable {
    public String timeline;
    public String commentPermissionType;
}
