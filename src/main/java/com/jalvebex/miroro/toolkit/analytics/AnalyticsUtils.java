package com.jalvebex.miroro.toolkit.analytics;

public class AnalyticsUtils {
}
