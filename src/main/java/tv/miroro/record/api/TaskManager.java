package tv.miroro.record.api;

// SKELETON
public class TaskManager {
}
