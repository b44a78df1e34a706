/*
 * Builds an ImUserLiveStatusMessage from a JSON object by reading a status code, a notify flag and
 * a nested user that ImUserParser turns into a user.
 */
package tv.miroro.im.client.message.category.user.im;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;

public class ImUserLiveStatusMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(ImJsonObject data) {
        ImUserLiveStatusMessage userLiveStatusMessage = new ImUserLiveStatusMessage();
        // Missing keys fall back to defaults, status 100 and notify false; whatever getJsonObject
        // returns for "user" goes to ImUserParser unchecked.
        userLiveStatusMessage.setStatus(data.getInt("status", 100));
        userLiveStatusMessage.setNotify(data.getBoolean("notify", false));
        userLiveStatusMessage.setUser(ImUserParser.parse(data.getJsonObject("user")));
        return userLiveStatusMessage;
    }

}
