/*
 * Holds one conversation's state: id, kind, draft, unread count, isTop flag, message list and
 * last-text preview.
 */
package com.jalvebex.miroro.im.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话
 */
public class Conversation implements Serializable {
    public String id;
    public int type;
    public String draft;
    public int unreadCount;
    public boolean isTop;
    public List<ChatMessage> messages;

    public String lastText;

    /**
     * type starts at 1, and the list, draft and preview start empty, never null.
     */
    public Conversation(String id) {
        this.id = id;
        this.type = 1;
        this.messages = new ArrayList<ChatMessage>();
        this.draft = "";
        this.lastText = "";
        this.unreadCount = 0;
    }
}
