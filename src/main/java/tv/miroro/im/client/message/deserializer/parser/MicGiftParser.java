package tv.miroro.im.client.message.deserializer.parser;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.category.mic.MicGift;

public final class MicGiftParser {

    public static MicGift parse(ImJsonObject json) {
        MicGift gift = new MicGift();
        if (json != null) {
            gift.setId(json.getLong("id", -1L));
            gift.setName(json.getString("name", ""));
            gift.setIcon(json.getString("icon", ""));
        }
        return gift;
    }
}
