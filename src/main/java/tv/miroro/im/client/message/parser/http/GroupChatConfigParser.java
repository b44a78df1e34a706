package tv.miroro.im.client.message.parser.http;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.category.http.callback.config.group.GroupChatConfig;

/**
 * One group's chat settings, each {"type":int,"value":str,"groupId":long}.
 */
public final class GroupChatConfigParser {

    public static List<GroupChatConfig> parse(JsonArray array) {
        List<GroupChatConfig> configs = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ImJsonObject json = array.getJsonObject(i);
            GroupChatConfig config = new GroupChatConfig();
            config.setType(json.getInt("type", 0));
            config.setValue(json.getString("value", ""));
            config.setGroupId(json.getLong("groupId", -1L));
            configs.add(config);
        }
        return configs;
    }
}
