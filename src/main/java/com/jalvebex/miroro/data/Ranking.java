package com.jalvebex.miroro.data;

/**
 * Serializable total, week and today counts plus a non-null StatsInfo.
 */
public class Ranking implements java.io.Serializable {
    public long total;
    public long week;
    public long today;
    public StatsInfo stats = new StatsInfo();
}
