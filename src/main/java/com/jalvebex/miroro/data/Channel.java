/*
 * Serializable channel record: identity strings, three long timestamps, flags, rank and level
 * numbers, a stats object and several lists. Stats and every list start non-null and empty.
 */
package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

public class Channel implements java.io.Serializable {
    public String code = "";
    public String name = "";
    public long startTime;
    public long endTime;
    public long updateTime;
    public boolean live;
    public boolean pinned = false;
    public int rank = 0;
    public int level = 0;
    public StatsInfo stats = new StatsInfo();
    /**
     * owner and profile have no initializer, so they stay null until assigned and readers must
     * check them.
     */
    public Avatar owner;
    public String summary = "";
    public ProfileExtra profile;

    public List<Rank> members = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<TimelineItem> tags = new ArrayList<>();
    public List<Fans> ranks = new ArrayList<>();
    /** A post's pictures and video. */
    public List<com.jalvebex.miroro.constants.TimeLineAttachment> attachments = new ArrayList<>();
}
