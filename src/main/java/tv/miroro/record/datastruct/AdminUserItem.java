package tv.miroro.record.datastruct;

import org.json.JSONObject;

/**
 * A user in the room's admin or ban list, or on a user card: an item without uid stands for the
 * list's "add" entry.
 */
public class AdminUserItem {
    public String uid;
    public String nickname;
    public String avatar;
    public String gender;
    public String roomId;
    public String userNumber;
    public String fansBadge;
    public String managerIcon;
    public String bannedNote;

    /** The item of a user object: its "meta" holds the room, badges and ban note. */
    public static AdminUserItem parse(JSONObject object) {
        AdminUserItem item = new AdminUserItem();
        if (object != null) {
            item.uid = object.optString("uid");
            item.nickname = object.optString("nickname");
            item.avatar = object.optString("avatar");
            item.gender = object.optString("gender");
            item.userNumber = object.optString("userNumber", item.uid);
            JSONObject meta = object.optJSONObject("meta");
            if (meta != null) {
                item.roomId = meta.optString("roomId");
                item.fansBadge = meta.optString("fansBadge");
                item.managerIcon = meta.optString("managerIcon");
                item.bannedNote = meta.optString("silentTypeName");
            }
        }
        return item;
    }
}
