package tv.miroro.record.event;

/**
 * The record bubble's toggle was switched.
 */
public class ToggleFlag {
    public final boolean checked;

    public ToggleFlag(boolean checked) {
        this.checked = checked;
    }
}
