package tv.miroro.im.client.message.parser.http;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.category.http.callback.config.ChatConfig;

/**
 * The user's chat settings, each {"type":int,"value":str}.
 */
public final class ChatConfigParser {

    public static List<ChatConfig> parse(JsonArray array) {
        List<ChatConfig> configs = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ImJsonObject json = array.getJsonObject(i);
            ChatConfig config = new ChatConfig();
            config.setType(json.getInt("type", 0));
            config.setValue(json.getString("value", ""));
            configs.add(config);
        }
        return configs;
    }
}
