/*
 * Holds topics and two timeline lists plus a cursor; the constructor makes name, id and cursor
 * empty and all three lists empty, while headerItems, hotTimeLines and newTimeLines are Strings
 * left null.
 */
package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class DynamicsCategory {
    public String headerItems;
    public String hotTimeLines;
    public String newTimeLines;
    public String name;
    public String id;
    public List<Topic> topics;
    public List<TimeLine> timeLines;
    public List<TimeLine> recentTimeLines;
    public String cursor;

    public DynamicsCategory() {
        name = "";
        id = "";
        topics = new ArrayList<Topic>();
        timeLines = new ArrayList<TimeLine>();
        recentTimeLines = new ArrayList<TimeLine>();
        cursor = "";
    }
}
