package tv.miroro.record.event;

/**
 * Turns the recording's privacy mode (the screen covered) on or off.
 */
public class RecordPrivacyEvent {
    public final boolean enabled;

    public RecordPrivacyEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
