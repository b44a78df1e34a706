package tv.miroro.athena.model.im;

import org.json.JSONObject;

import tv.miroro.im.client.user.ImUser;

/**
 * A user with profile and online state. mOnlineStatus: 1 online, 2 offline, 0 unknown.
 */
public class KasImContact extends KasImUser {

    private static final long serialVersionUID = 1L;

    public String mAutograph = "";
    public int mFansCount;
    public int mOnlineStatus;
    public String mRoomId = "";
    public boolean mIsAuthenticated;

    public KasImContact(String id) {
        super(id);
    }

    public static KasImContact fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        KasImContact contact = new KasImContact(json.optString("id"));
        contact.mName = json.optString("name");
        contact.mImage = json.optString("image");
        contact.mGender = json.optString("gender");
        return contact;
    }

    public static KasImContact fromImUser(ImUser u) {
        KasImContact contact = new KasImContact(String.valueOf(u.getUid()));
        contact.mName = u.getNickname();
        contact.mImage = u.getAvatar();
        contact.mGender = u.getGender();
        contact.mAutograph = u.getSignature();
        contact.mFansCount = u.getFansCount();
        contact.mOnlineStatus = u.isOnline() ? 1 : 2;
        contact.mRoomId = String.valueOf(u.getRoomId());
        contact.mIsAuthenticated = u.isProfessional();
        return contact;
    }
}
