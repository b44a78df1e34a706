/*
 * Message listener that prints each received message, or list of messages, to standard output,
 * tagging chat and mic batches so the three callbacks can be told apart.
 */
package tv.miroro.im.client.dummy;

import java.util.List;

import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.message.ImMessage;

public class DummyMessageListener implements AppImMessageListener {

    @Override
    public void onMessageReceived(ImMessage message) {
        System.out.println("[DummyAppImMessageListener]:" + message);
    }

    @Override
    public void onChatMessageReceived(List<ImMessage> messages) {
        System.out.println("[DummyAppImMessageListener, chat ]:" + messages);
    }

    @Override
    public void onMicRoomMessageReceived(List<ImMessage> messages) {
        System.out.println("[DummyAppImMessageListener, mic ]:" + messages);
    }
}
