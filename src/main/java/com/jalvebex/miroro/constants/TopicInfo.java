package com.jalvebex.miroro.constants;

import java.util.List;

public class TopicInfo implements java.io.Serializable {
    public String topics;
    public List<HotTimelineItem> hotDynamics;
    public String id;
    public String name;
}
