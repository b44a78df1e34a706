package tv.miroro.record.datastruct;

// SKELETON
public class OnlineRecordEvent {
}
