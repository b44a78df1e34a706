package tv.miroro.athena.toolkit.bridge;

import android.content.Context;

import java.util.List;

import tv.miroro.im.client.message.ImMessage;

/**
 * Delegate for message recording.
 */
interface RecordBridge {

    /**
     * Return if recording is enabled
     *
     * @return true if enabled.
     */
    boolean isEnabled();

    /**
     * Return if recording.
     *
     * @return true if recording.
     */
    boolean isRecording();

    /**
     * Return if recording is paused.
     *
     * @return true if paused.
     */
    boolean isPaused();

    /**
     * Start record message
     *
     * @param context Context
     * @param sessionKey Key of chat session
     * @param chatSessionType Type of chat session
     */
    void startRecord(Context context, String sessionKey, int chatSessionType);

    /**
     * Stop recorder.
     */
    void stopRecord();

    /**
     * Send messages to current recorder
     *
     * @param messages List of messages to be sent.
     */
    void sendMessages(List<ImMessage> messages);
}
