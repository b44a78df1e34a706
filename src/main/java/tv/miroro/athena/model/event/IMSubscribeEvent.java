package tv.miroro.athena.model.event;

/** The current user followed (subscribed) or unfollowed userId; fromIm: the change came from the IM screens. */
public class IMSubscribeEvent {
    public String userId;
    public boolean subscribed;
    public boolean fromIm;

    public IMSubscribeEvent(String userId, boolean subscribed) {
        this(userId, subscribed, true);
    }

    public IMSubscribeEvent(String userId, boolean subscribed, boolean fromIm) {
        this.userId = userId;
        this.subscribed = subscribed;
        this.fromIm = fromIm;
    }
}
