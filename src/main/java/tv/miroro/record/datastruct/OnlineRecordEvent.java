package tv.miroro.record.datastruct;

/**
 * Starts (start true) or stops keeping a copy of the live stream on the device.
 */
public class OnlineRecordEvent {
    public final boolean start;

    public OnlineRecordEvent(boolean start) {
        this.start = start;
    }
}
