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

    /** The same conversion as IMBeanFactory.toContact, under the name the engine calls. */
    public static KasImContact fromImUser(ImUser u) {
        return tv.miroro.athena.toolkit.http.IMBeanFactory.toContact(u);
    }
}
