package com.jalvebex.miroro.data;

/**
 * Serializable record pairing user and stats StatsInfo objects with two longs; user starts null.
 */
public class Fans implements java.io.Serializable {
    public StatsInfo user;
    public long upTime;
    public StatsInfo stats = new StatsInfo();
    public long count;
}
