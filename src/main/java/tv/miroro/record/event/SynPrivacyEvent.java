package tv.miroro.record.event;

import tv.miroro.record.ScreenRecorder;

/**
 * The older recorder's privacy switch, on the Otto bus; RecordToFileService puts its recorder in
 * before RecordEventProcess acts on it.
 */
public class SynPrivacyEvent {
    public final boolean enabled;
    public ScreenRecorder recorder;

    public SynPrivacyEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
