package tv.miroro.record.utils;

// SKELETON
public class NetworkMonitor {
}
