package tv.miroro.athena.model.im;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.im.core.ChatSessionCore;

/**
 * A folder of conversations ("all", "stranger" ...). Its unread count is the sum of its
 * children's whose state is 0; its summary and time are those of the child that got the last
 * message.
 */
public class ConversationComposite extends AbstractConversation {

    private final List<AbstractConversation> children = new ArrayList<>();
    private transient AbstractConversation activeChild;

    public ConversationComposite(String sessionId) {
        super(sessionId, 2);
    }

    public List<AbstractConversation> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractConversation> list) {
        synchronized (children) {
            children.clear();
            if (list != null) {
                children.addAll(list);
            }
        }
    }

    public AbstractConversation getChild(String id) {
        synchronized (children) {
            for (AbstractConversation child : children) {
                if (child.sessionId.equals(id)) {
                    return child;
                }
            }
        }
        return null;
    }

    public void setActiveChild(AbstractConversation child) {
        activeChild = child;
    }

    /** Special conversations go first, a new ordinary one before the other ordinary ones. */
    void insertChild(AbstractConversation child) {
        synchronized (children) {
            children.remove(child);
            int pos = 0;
            if (!ChatSessionCore.isSpecialConversation(child.sessionId)) {
                while (pos < children.size()
                        && ChatSessionCore.isSpecialConversation(children.get(pos).sessionId)) {
                    pos++;
                }
            }
            children.add(pos, child);
        }
    }

    /** Links the children read from the database to this composite and registers them. */
    public void reattachChildren() {
        ChatSessionManager manager = ChatSessionManager.getInstance();
        synchronized (children) {
            for (AbstractConversation child : children) {
                child.parent = this;
                child.parentKey = sessionId;
                if (child instanceof ConversationComposite) {
                    ((ConversationComposite) child).reattachChildren();
                }
                child.register(manager);
            }
        }
        refreshFilter();
    }

    @Override
    public void refreshFilter() {
        int count = 0;
        synchronized (children) {
            for (AbstractConversation child : children) {
                child.refreshFilter();
                if (child.state == 0) {
                    count += child.unreadCount;
                }
            }
        }
        unreadCount = count;
    }

    @Override
    public void detachAndClear() {
        super.detachAndClear();
        ChatSessionManager manager = ChatSessionManager.getInstance();
        synchronized (children) {
            for (AbstractConversation child : children) {
                child.parent = null;
                child.unregister(manager);
            }
            children.clear();
        }
        activeChild = null;
    }

    @Override
    void register(ChatSessionManager manager) {
        manager.putComposite(sessionId, this);
    }

    @Override
    void unregister(ChatSessionManager manager) {
        manager.removeComposite(sessionId);
    }

    private AbstractConversation latestChild() {
        if (activeChild != null && activeChild.parent == this) {
            return activeChild;
        }
        AbstractConversation latest = null;
        synchronized (children) {
            for (AbstractConversation child : children) {
                if (latest == null || child.getLastTime() > latest.getLastTime()) {
                    latest = child;
                }
            }
        }
        return latest;
    }

    @Override
    public String getSummary(boolean withSender) {
        AbstractConversation child = latestChild();
        return child == null ? "" : child.getSummary(withSender);
    }

    @Override
    public long getLastTime() {
        AbstractConversation child = latestChild();
        return child == null ? 0 : child.getLastTime();
    }

    @Override
    public void trimMessages(int count) {
        synchronized (children) {
            for (AbstractConversation child : children) {
                child.trimMessages(count);
            }
        }
    }
}
