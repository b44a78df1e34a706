/*
 * Groups category, topic and timeline lists; the constructor makes all three empty lists, so a new
 * instance holds no null list.
 */
package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class HomeDynamics {
    public List<TimeLineCategory> categories;
    public List<Topic> topics;
    public List<TimeLine> timeLines;

    public HomeDynamics() {
        categories = new ArrayList<TimeLineCategory>();
        topics = new ArrayList<Topic>();
        timeLines = new ArrayList<TimeLine>();
    }
}
