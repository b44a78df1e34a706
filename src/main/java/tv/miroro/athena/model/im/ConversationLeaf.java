package tv.miroro.athena.model.im;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.zues.utils.Utils;

/**
 * One chat: its latest messages in time order and its unread count.
 */
public class ConversationLeaf extends AbstractConversation {

    private final List<KasImMessage> messages = new ArrayList<>();

    public ConversationLeaf(String sessionId) {
        super(sessionId, 1);
    }

    public List<KasImMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<KasImMessage> list) {
        synchronized (messages) {
            messages.clear();
            if (list != null) {
                messages.addAll(list);
            }
        }
    }

    public void addMessage(KasImMessage message) {
        synchronized (messages) {
            messages.add(message);
        }
    }

    /** @param clearUnread also drops the unread count */
    public void clearMessages(boolean clearUnread) {
        synchronized (messages) {
            messages.clear();
        }
        if (clearUnread) {
            clearUnreadCount();
        }
    }

    public void addUnreadCount(int count) {
        unreadCount += count;
        notifyParent();
    }

    public void clearUnreadCount() {
        if (unreadCount != 0) {
            unreadCount = 0;
            notifyParent();
        }
    }

    /** A chat left without any message is taken out of the list. */
    public void removeIfEmpty() {
        if (messages.isEmpty()) {
            detachAndClear();
        }
    }

    @Override
    public void trimMessages(int count) {
        synchronized (messages) {
            while (messages.size() > count) {
                messages.remove(0);
            }
        }
    }

    @Override
    void register(ChatSessionManager manager) {
        manager.putLeaf(sessionId, this);
    }

    @Override
    void unregister(ChatSessionManager manager) {
        manager.removeLeaf(sessionId);
    }

    public KasImMessage getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    @Override
    public long getLastTime() {
        KasImMessage last = getLastMessage();
        return last == null ? 0 : last.mTime;
    }

    @Override
    public String getSummary(boolean withSender) {
        KasImMessage last = getLastMessage();
        if (last == null || last.mMessageBody == null) {
            return "";
        }
        String text = "";
        Object body = last.mMessageBody;
        if (body instanceof TextMessageBody) {
            text = ((TextMessageBody) body).mText;
        } else if (body instanceof EmojiMessageBody) {
            text = ((EmojiMessageBody) body).mText;
        } else if (body instanceof VoiceMessageBody) {
            text = Utils.getContext().getString(R.string.str_voice_msg);
        } else if (body instanceof ImageMessageBody) {
            text = Utils.getContext().getString(R.string.str_image_msg);
        } else if (body instanceof ShareMessageBody) {
            ShareMessageBody share = (ShareMessageBody) body;
            text = Utils.getContext().getString(R.string.str_share_msg)
                    + (share.mItem != null && share.mItem.getName() != null ? share.mItem.getName() : "");
        } else if (body instanceof SystemMessageBody) {
            text = ((SystemMessageBody) body).mContent;
        } else if (body instanceof TencentMessageBody) {
            TencentMessageBody tencent = (TencentMessageBody) body;
            text = tencent.mItem != null ? tencent.mItem.getName() : "";
        }
        if (text == null) {
            text = "";
        }
        if (withSender && last.mFrom != null && !Utils.isEmpty(last.mFrom.mName)) {
            text = last.mFrom.mName + ": " + text;
        }
        return text;
    }
}
