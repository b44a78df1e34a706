package tv.miroro.record.utils.handler;

// SKELETON
public class MessageHandler {
}
