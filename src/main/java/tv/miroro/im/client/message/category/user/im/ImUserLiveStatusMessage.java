package tv.miroro.im.client.message.category.user.im;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * 主播开播状态: the user's live status; notify asks the app to tell its user.
 */
public class ImUserLiveStatusMessage extends ImMessage {

    public static final String TYPE = "ImUserLiveStatusMessage";

    private int status = 100;
    private boolean notify = false;
    private ImUser user = new ImUser();

    @Override
    public String getType() {
        return TYPE;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "ImUserLiveStatusMessage{status=" + status + ", notify=" + notify + ", user=" + user + "}";
    }
}
