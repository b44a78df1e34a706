package com.jalvebex.miroro.constants;

public class TopicInfo implements java.io.Serializable {
    public String topics;
    public String hotDynamics;
    public String id;
    public String name;
}
