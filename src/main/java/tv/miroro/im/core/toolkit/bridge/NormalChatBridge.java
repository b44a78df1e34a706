/*
 * Callback contract a UI layer implements for ordinary chat: it receives message batches, history
 * batches, message lists grouped under string keys, live-status notices, and bare clear and
 * refresh signals.
 */
package tv.miroro.im.core.toolkit.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.user.im.ImUserLiveStatusMessage;

/**
 * 普通聊天 for UI
 */
public interface NormalChatBridge {
    void onMessages(List<ImMessage> msgs);

    void onConversations(Map<String, ArrayList<KasImMessage>> conversations);

    void onLiveStatus(ImUserLiveStatusMessage liveMessage);

    void onHistoryMessages(List<ImMessage> msgs);

    void onClear();

    void onRefresh();
}
