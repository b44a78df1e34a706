package tv.miroro.play.ui.im.core;

import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;

/**
 * The play conversations and messages this device keeps for the logged-in user (PlayDbManger):
 * a user's whole history, one conversation (its entry and its messages) or one message.
 */
public class PlayImManager {

    public static final PlayImManager instance = new PlayImManager();

    public static PlayImManager getInstance() {
        return instance;
    }

    private static String myUid() {
        Data data = Router.getInstance().getService(Data.class);
        return data == null ? "" : data.getString("uid", "");
    }

    public void clearHistory(String uid) {
        PlayDbManger.Companion.getInstance().clearUserData(uid);
    }

    /** The conversation with toUid: its entry and its message table. */
    public void deleteConversation(String toUid) {
        String uid = myUid();
        PlayDbManger db = PlayDbManger.Companion.getInstance();
        db.deleteConversation(uid, "", toUid);
        db.dropMessageTable(uid, toUid);
    }

    public void removeMessage(KasImMessage message) {
        PlayDbManger.Companion.getInstance().deleteMessage(myUid(), message.mConversation, String.valueOf(message.mMsgId));
    }
}
