package com.jalvebex.miroro.constants;

import java.util.List;

public class TopicInfo implements java.io.Serializable {
    public List<Topic> topics;
    public List<HotTimelineItem> hotDynamics;
    public String id;
    public String name;
}
