package tv.miroro.record.event;

/**
 * A command on the RxBus for the recorder service: a String action ("show_float_view_action",
 * "hide_float_view_action") or a Long mic-room id (0 closes the mic window).
 */
public class EventMessage<T> {
    public final T data;

    public EventMessage(T data) {
        this.data = data;
    }
}
