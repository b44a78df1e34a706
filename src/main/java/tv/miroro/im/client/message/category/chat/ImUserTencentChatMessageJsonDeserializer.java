package tv.miroro.im.client.message.category.chat;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.medal.Medal;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.nav.NavItem;

public class ImUserTencentChatMessageJsonDeserializer implements ImMessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserTencentChatMessage imUserTencentChatMessage = new ImUserTencentChatMessage();
        imUserTencentChatMessage.setCreatedTime(jsonObject.getLong("createdTime", 0L));
        imUserTencentChatMessage.setId(jsonObject.getLong("id", 0L));
        imUserTencentChatMessage.setNew(jsonObject.getBoolean("new", false));
        imUserTencentChatMessage.setRelation(jsonObject.getInt("relation", -1));
        imUserTencentChatMessage.setSettings(jsonObject.getInt("settings", -1));
        imUserTencentChatMessage.setToUid(jsonObject.getLong("toUid", -1L));

        // The nav item is built from top-level fields, as for the assistant message.
        NavItem navItem = new NavItem();
        navItem.setType(jsonObject.getInt("targetType", 0));
        navItem.setTargetKey(jsonObject.getString("targetKey", ""));
        navItem.setName(jsonObject.getString("name", ""));
        navItem.setCover(jsonObject.getString("cover", ""));
        ImJsonObject meta = jsonObject.optJsonObject("meta");
        navItem.setMetaTargetKey(meta == null ? "" : meta.getString("applyKey", ""));
        imUserTencentChatMessage.setNavItem(navItem);

        List<Medal> medals = new ArrayList<>();
        JsonArray medalArray = jsonObject.getJsonArray("medals");
        if (medalArray != null) {
            for (int i = 0; i < medalArray.length(); i++) {
                Medal medal = new Medal();
                medal.setMedalItem(medalArray.getString(i));
                medals.add(medal);
            }
        }
        imUserTencentChatMessage.setMedalList(medals);

        ImJsonObject jsonFrom = jsonObject.optJsonObject("from");
        if (jsonFrom != null) {
            imUserTencentChatMessage.setFrom(ImUserParser.parse(jsonFrom));
        }
        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        if (jsonUser != null) {
            imUserTencentChatMessage.setUser(ImUserParser.parse(jsonUser));
        }
        return imUserTencentChatMessage;
    }
}
