package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

/**
 * All lists and strings start non-null and empty.
 */
public class Category {
    public ArrayList<Object> hotTopics;
    public ArrayList<Object> simpleTimelines;
    public String breakpoint;
    public ArrayList<Object> newTimelines;
    public String code = "";
    public String name = "";
    public List<Banner> banners = new ArrayList<>();
    public List<Link> links = new ArrayList<>();
    public List<Channel> channels = new ArrayList<>();
    public String description = "";
}
