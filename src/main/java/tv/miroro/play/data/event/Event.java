package tv.miroro.play.data.event;

/** A play module event on the bus: its type (3: the message list changed, 10: an order changed) and data. */
public class Event {
    public int type;
    public Object data;

    public Event(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
