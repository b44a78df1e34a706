/*
 * Maps a JSON user object, or an array of them, to ImGroupUser, falling back to a default for each
 * absent key. Both the member-list and invite calls use it, and so do group info parsing for its
 * visitor and simple group info parsing for its managers.
 */
package tv.miroro.im.client.message.json.util;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.user.ImGroupUser;

public final class ImGroupUserDeserializer {
    public static ImGroupUser parseGroupUser(SimpleJSONObject json) {
        ImGroupUser imGroupUser = new ImGroupUser();
        imGroupUser.setUid(json.optLong("uid", -1L));
        imGroupUser.setNickname(json.optString("nickname", ""));
        imGroupUser.setAvatar(json.optString("avatar", ""));
        imGroupUser.setSignature(json.optString("signature", ""));
        // Gender is kept as a string, and "unknown" is stored when the key is missing.
        imGroupUser.setGender(json.optString("gender", "unknown"));
        imGroupUser.setRoomId(json.optInt("roomId", -1));
        imGroupUser.setFansCount(json.optInt("fansCount", 0));
        // The JSON keys for the two flags carry an "is" prefix, while the setters do not.
        imGroupUser.setProfessional(json.optBoolean("isProfessional", false));
        imGroupUser.setOnline(json.optBoolean("isOnline", false));
        // A missing role defaults to 2.
        imGroupUser.setRole(json.optInt("role", 2));
        imGroupUser.setGroupId(json.optLong("groupId", -1L));
        return imGroupUser;
    }

    public static List<ImGroupUser> parseGroupUserList(SimpleJSONArray jsonArray) {
        List<ImGroupUser> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            list.add(parseGroupUser(jsonArray.getJSONObject(i)));
        }
        return list;
    }
}
