package tv.miroro.record.event;

// SKELETON
public class ShareDispatcher {
}
