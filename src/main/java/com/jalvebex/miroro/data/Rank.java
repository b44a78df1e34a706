package com.jalvebex.miroro.data;

/**
 * Serializable rank entry: a stats object, a zero score, and empty title and subtitle.
 */
public class Rank implements java.io.Serializable {
    public StatsInfo stats = new StatsInfo();
    public long score = 0;
    public String title = "";
    public String subtitle = "";
}
