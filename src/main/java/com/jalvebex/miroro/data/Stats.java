package com.jalvebex.miroro.data;

/**
 * View, like and share counts and a rank, all zero, with empty label and source.
 */
public class Stats {
    public long viewCount = 0;
    public long likeCount = 0;
    public long shareCount = 0;
    public int rank = 0;
    public String label = "";
    public String source = "";
}
