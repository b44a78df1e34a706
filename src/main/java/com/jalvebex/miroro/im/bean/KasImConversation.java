/*
 * Serializable state of one conversation: its id, its messages, a type, a draft, a summary and
 * unread data. The constructor sets type 1, an empty message list, empty draft and summary, and an
 * unread count of zero. The unread flag is separate from unreadCount and starts false.
 */
package com.jalvebex.miroro.im.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KasImConversation implements Serializable
{
    public String conversationId;
    public List<KasImMessage> messages;
    public int type;
    public String draft;
    public String summary;
    public int unreadCount;
    public boolean unread;

    public KasImConversation(String conversationId) {
        this.conversationId = conversationId;
        this.type = 1;
        this.messages = new ArrayList<>();
        this.draft = "";
        this.summary = "";
        this.unreadCount = 0;
    }
}
