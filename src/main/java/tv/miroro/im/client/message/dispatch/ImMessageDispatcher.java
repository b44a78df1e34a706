/*
 * Routes a batch of incoming messages. Each message whose type has a processor in
 * ImProcessorRegistry is handled by that processor; the rest go to the app listener from
 * ClientConfig according to target type. Target type 0 is delivered one message at a time, while 3
 * and every other value are collected into two lists that are delivered after the loop, so each
 * listener method is called at most once per batch.
 */
package tv.miroro.im.client.message.dispatch;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;

public final class ImMessageDispatcher {

    private static ImLogger log = ClientConfig.getLogger();

    static public void dispatchMessages(List<ImMessage> messages) {
        AppImMessageListener messageListener = ClientConfig.getMessageListener();
        List<ImMessage> chatResponse = new ArrayList<>();
        List<ImMessage> micRoomResponse = new ArrayList<>();
        for (ImMessage msg: messages) {
            ImMessageProcessor processor = ImProcessorRegistry.getProcessor(msg.getType());
            if (processor != null) {
                processor.process(msg);
            } else {
                if (msg.getTargetType() == 0) {
                    messageListener.onMessageReceived(msg);
                } else if (msg.getTargetType() == 3) {
                    micRoomResponse.add(msg);
                } else {
                    //chatResponse
                    chatResponse.add(msg);
                }
            }
            log.info("ImMessageProcessor process :" + msg);
        }
        // Empty groups are skipped, so a batch whose messages were all processed or all target
        // type 0 triggers no list callbacks.
        if (!chatResponse.isEmpty()) {
            messageListener.onChatMessageReceived(chatResponse);
        }
        if (!micRoomResponse.isEmpty()) {
            messageListener.onMicRoomMessageReceived(micRoomResponse);
        }
    }
}
