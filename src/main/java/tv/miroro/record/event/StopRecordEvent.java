package tv.miroro.record.event;

/**
 * Asks the recorder service to stop recording.
 */
public class StopRecordEvent {
}
