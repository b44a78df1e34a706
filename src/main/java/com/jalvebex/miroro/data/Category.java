/*
 * Aggregate of a category's content lists and descriptive strings. Every list and string starts
 * non-null and empty, so readers can iterate or append without null checks.
 */
package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

public class Category {
    /**
     * The three Object lists are untyped, so readers must cast their elements.
     */
    public ArrayList<Object> hotTopics = new ArrayList<>();
    public ArrayList<Object> simpleTimelines = new ArrayList<>();
    public String breakpoint = "";
    public ArrayList<Object> newTimelines = new ArrayList<>();
    public String code = "";
    public String name = "";
    public List<Banner> banners = new ArrayList<>();
    public List<Link> links = new ArrayList<>();
    public List<Channel> channels = new ArrayList<>();
    public String description = "";
}
