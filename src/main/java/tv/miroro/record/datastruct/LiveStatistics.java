package tv.miroro.record.datastruct;

// SKELETON
public class LiveStatistics {
}
