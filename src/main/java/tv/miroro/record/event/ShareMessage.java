package tv.miroro.record.event;

// SKELETON
public class ShareMessage {
}
