package tv.miroro.athena.model.event;

/** A group changed: 3 notice edited (data: the notice), 17/18 admins or members changed, 21 unread ... */
public class GroupEvent {
    public int type;
    public Object data;

    public GroupEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
