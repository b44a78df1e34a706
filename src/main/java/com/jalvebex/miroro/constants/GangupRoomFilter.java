/*
 * Filter state with tab and room lists plus cursor and keyword, all non-null when created;
 * tabItems and filterId start null.
 */
package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class GangupRoomFilter {
    public String tabItems;
    public String filterId;
    public List<GameTabItem> tabs;
    public List<GangupRoom> rooms;
    public String cursor;
    public String keyword;

    public GangupRoomFilter() {
        tabs = new ArrayList<GameTabItem>();
        rooms = new ArrayList<GangupRoom>();
        cursor = "";
        keyword = "";
    }
}
