package com.jalvebex.miroro.toolkit.analytics;

public class ChannelTracker {
}
