package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Result lists, all starting empty: three untyped Object lists whose elements readers must cast,
 * and typed banner, avatar and channel lists.
 */
public class Results {
    public ArrayList<Object> timelines = new ArrayList<>();
    public ArrayList<Object> categories = new ArrayList<>();
    public ArrayList<Object> topics = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Avatar> avatars = new ArrayList<>();
    public List<Channel> channels = new ArrayList<>();
}
