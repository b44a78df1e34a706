/*
 * Holds tabs and topics lists plus a cursor, all non-null on a new instance; subTitle alone starts
 * null.
 */
package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class TopicList {
    public String subTitle;
    public List<GameTabItem> tabs;
    public List<Topic> topics;
    public String cursor;

    public TopicList() {
        tabs = new ArrayList<GameTabItem>();
        topics = new ArrayList<Topic>();
        cursor = "";
    }
}
