package tv.miroro.athena.model.event;

/**
 * Bus event of the IM engine: 1 messages arrived (data: the messages by conversation), 3 unread
 * counts changed, 4 a conversation or message changed (data: its id), 5 connection state
 * (data: the code), 6 conversation list changed, 7 reconnect, 203 an IM error is pending ...
 */
public class IMMessageEvent {
    public int type;
    public Object data;

    public IMMessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
