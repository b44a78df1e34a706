/*
 * Session record whose equals and hashCode both use the key string, so sets and maps tell sessions
 * apart by key.
 */
package com.jalvebex.miroro.data;

import tv.miroro.zues.toolkit.richtext.MessageSegment;

import java.util.ArrayList;

public class Session {
    /**
     * Field initializers run before this body, so version ends up as an empty string rather than
     * "1"; config and filters get fresh objects, while segments, extras and payload stay null.
     */
    public Session() {
        version = "";
        config = new Range();
        filters = new ChatState();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Session)) {
            return false;
        }
        Session session = (Session) obj;
        return this.key.equals(session.key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    public int position;
    public int count;
    public int pageIndex;
    public String version = "1";
    public String key = "";
    public String cover = "";
    public boolean locked = false;
    public String title = "";
    public String description = "";
    public String author = "";
    public String state = "";
    public String url = "";
    public Range config;
    public ChatState filters;
    public ArrayList<MessageSegment> segments;
    public ArrayList<MessageSegment> extras;
    public Object payload;
}
