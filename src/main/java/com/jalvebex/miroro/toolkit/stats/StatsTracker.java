package com.jalvebex.miroro.toolkit.stats;

public class StatsTracker {
}
