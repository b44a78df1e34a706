package tv.miroro.im.client.message.dispatch;

import tv.miroro.im.client.message.ImMessage;

/**
 * Handles the message types it names inside the client; ImProcessorRegistry maps each type to one.
 */
public interface ImMessageProcessor {

    String[] getSupportedTypes();

    void process(ImMessage message);
}
