package tv.miroro.im.client.message.parser.json;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.user.ImGroupUser;

/**
 * Group members or admins with their role in the group.
 */
public final class GroupUserListParser {

    public static List<ImGroupUser> parse(JsonArray array) {
        List<ImGroupUser> users = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            users.add(ImUserParser.parseGroupUser(array.getJsonObject(i)));
        }
        return users;
    }
}
