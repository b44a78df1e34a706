package tv.miroro.record.common.widget.simple;

/**
 * A callback that passes its source and a code, such as DragViewUtil's ACTION_* values.
 */
public interface SimpleCallback {
    void onCallback(Object source, int code);
}
