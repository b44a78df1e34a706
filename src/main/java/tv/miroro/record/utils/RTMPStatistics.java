package tv.miroro.record.utils;

/**
 * Counters of the running RTMP push, read by the QoS report: frames encoded, video packets
 * waiting, video blocks dropped to catch up, and what the native sender has sent.
 */
public class RTMPStatistics {

    private static final RTMPStatistics instance = new RTMPStatistics();

    public volatile long videoFrameCount;
    public volatile long audioFrameCount;
    public volatile int videoQueueSize;
    public volatile long blockVideo;
    public volatile long sentBytes;
    public volatile long sentBlocks;

    public static RTMPStatistics getInstance() {
        return instance;
    }

    /** One more drop of queued video up to a key frame. */
    public void recordDrop() {
        blockVideo++;
    }

    /** Back to zero for a new push. */
    public void reset() {
        videoFrameCount = 0;
        audioFrameCount = 0;
        videoQueueSize = 0;
        blockVideo = 0;
        sentBytes = 0;
        sentBlocks = 0;
    }
}
