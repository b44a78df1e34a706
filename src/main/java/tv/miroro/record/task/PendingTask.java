package tv.miroro.record.task;

// SKELETON
public class PendingTask {
}
