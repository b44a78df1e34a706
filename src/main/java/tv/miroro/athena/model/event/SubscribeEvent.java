package tv.miroro.athena.model.event;

/** A user's follow state changed in a search list. */
public class SubscribeEvent {
    public String id;
    public boolean subscribed;

    public SubscribeEvent(String id, boolean subscribed) {
        this.id = id;
        this.subscribed = subscribed;
    }
}
