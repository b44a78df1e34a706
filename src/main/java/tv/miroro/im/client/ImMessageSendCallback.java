package tv.miroro.im.client;

import tv.miroro.im.client.message.ImMessage;

/**
 * Result of ImClientExecutor.send for the message handed in.
 */
public interface ImMessageSendCallback {

    void onSuccess(ImMessage message);

    void onError(ErrorResponse errorResponse, ImMessage message);
}
