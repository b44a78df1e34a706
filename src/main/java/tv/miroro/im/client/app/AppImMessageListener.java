/*
 * Callback contract the client calls with received messages, either one at a time or as lists.
 */
package tv.miroro.im.client.app;

import java.util.List;

import tv.miroro.im.client.message.ImMessage;

/**
 * 消息接收
 */
public interface AppImMessageListener {

    void onMessageReceived(ImMessage message);

    void onChatMessageReceived(List<ImMessage> messages);

    void onMicRoomMessageReceived(List<ImMessage> messages);
}
