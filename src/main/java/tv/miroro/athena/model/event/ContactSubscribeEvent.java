package tv.miroro.athena.model.event;

/** A search row's follow state changed. */
public class ContactSubscribeEvent {
    public String targetId;
    public boolean subscribed;

    public ContactSubscribeEvent(String targetId, boolean subscribed) {
        this.targetId = targetId;
        this.subscribed = subscribed;
    }
}
