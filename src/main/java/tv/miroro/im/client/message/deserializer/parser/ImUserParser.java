package tv.miroro.im.client.message.deserializer.parser;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.user.ImGroupUser;
import tv.miroro.im.client.user.ImUser;

/**
 * Users in the IM JSON. A missing object gives an empty ImUser, missing fields its defaults.
 */
public final class ImUserParser {

    public static ImUser parse(ImJsonObject json) {
        return fill(new ImUser(), json);
    }

    public static List<ImUser> parse(JsonArray array) {
        List<ImUser> users = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            users.add(parse(array.getJsonObject(i)));
        }
        return users;
    }

    public static ImGroupUser parseGroupUser(ImJsonObject json) {
        ImGroupUser user = fill(new ImGroupUser(), json);
        if (json != null) {
            user.setRole(json.getInt("role", ImGroupUser.ROLE_COMMON));
            user.setGroupId(json.getLong("groupId", -1L));
        }
        return user;
    }

    static <T extends ImUser> T fill(T user, ImJsonObject json) {
        if (json != null) {
            user.setUid(json.getLong("uid", -1L));
            user.setNickname(json.getString("nickname", ""));
            user.setAvatar(json.getString("avatar", ""));
            user.setSignature(json.getString("signature", ""));
            user.setGender(json.getString("gender", ""));
            user.setRoomId(json.getInt("roomId", -1));
            user.setFansCount(json.getInt("fansCount", 0));
            user.setProfessional(json.getBoolean("isProfessional", false));
            user.setOnline(json.getBoolean("isOnline", false));
            user.setPoint(json.getInt("point", 0));
        }
        return user;
    }
}
