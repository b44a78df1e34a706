package tv.miroro.athena.model.im;

import tv.miroro.athena.ChatSessionManager;

/**
 * A row of the conversation tree: a chat (ConversationLeaf, type 1) or a folder of rows
 * (ConversationComposite, type 2) kept by ChatSessionManager under its key. The columns of the
 * conversation table: ctype type, cid sessionId, cname senderName, cimage displayName (the
 * avatar), cunread unreadCount, csettings state (1: notifications off), cparent parentKey.
 * A composite counts the unread messages of its children whose state is 0.
 */
public abstract class AbstractConversation {

    public final String sessionId;
    public final int type;
    public String parentKey;
    public String senderName;
    public String displayName;
    public int unreadCount;
    public int state;
    /** How many times the name was asked from the server. */
    public int tag;

    transient ConversationComposite parent;

    protected AbstractConversation(String sessionId, int type) {
        this.sessionId = sessionId;
        this.type = type;
    }

    /**
     * Puts this row into the composite registered under key (created under "all" if missing),
     * before the ordinary rows of that composite, and registers it with ChatSessionManager.
     */
    public void attachTo(String key) {
        ChatSessionManager manager = ChatSessionManager.getInstance();
        ConversationComposite composite = manager.getOrCreateComposite(key);
        if (composite == this) {
            return;
        }
        detach();
        parentKey = key;
        parent = composite;
        composite.insertChild(this);
        register(manager);
        composite.refreshFilter();
        composite.notifyParent();
    }

    /** Takes this row out of its composite; it stays registered. */
    public void detach() {
        ConversationComposite old = parent;
        if (old != null) {
            synchronized (old.getChildren()) {
                old.getChildren().remove(this);
            }
            parent = null;
            old.refreshFilter();
            old.notifyParent();
        }
    }

    /** Takes this row out of its composite, drops its unread count and unregisters it. */
    public void detachAndClear() {
        detach();
        unreadCount = 0;
        unregister(ChatSessionManager.getInstance());
    }

    public void changeState(int state) {
        if (this.state != state) {
            this.state = state;
            notifyParent();
        }
    }

    /** Recounts the unread messages from the children; a chat has none. */
    public void refreshFilter() {
    }

    void notifyParent() {
        ConversationComposite p = parent;
        while (p != null) {
            p.refreshFilter();
            p = p.parent;
        }
    }

    abstract void register(ChatSessionManager manager);

    abstract void unregister(ChatSessionManager manager);

    /**
     * @param withSender whether the text names who sent the last message
     * @return the text of the last message, "" when there is none
     */
    public abstract String getSummary(boolean withSender);

    public abstract long getLastTime();

    public abstract void trimMessages(int count);
}
