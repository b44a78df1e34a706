/*
 * hotItems is filled at its declaration and the other lists and cursor in the constructor, so only
 * topic stays null on a new instance.
 */
package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class TopicDetail {
    public List<HotTimelineItem> hotItems = new ArrayList<HotTimelineItem>();
    public Topic topic;
    public List<Topic> topics;
    public List<TimeLine> timeLines;
    public List<TimeLine> hotTimeLines;
    public String cursor;

    public TopicDetail() {
        topics = new ArrayList<Topic>();
        timeLines = new ArrayList<TimeLine>();
        hotTimeLines = new ArrayList<TimeLine>();
        cursor = "";
    }
}
