package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed data: one banner that is null until set, non-null banner, link and channel lists, and a
 * cursor defaulting to empty.
 */
public class Feed {
    public Banner banner;
    public List<Banner> items = new ArrayList<>();
    public List<Link> links = new ArrayList<>();
    public List<Channel> channels = new ArrayList<>();
    public String cursor = "";
}
