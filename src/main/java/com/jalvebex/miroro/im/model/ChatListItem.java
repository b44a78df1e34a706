package com.jalvebex.miroro.im.model;

/**
 * Item in chat list.
 */
public class ChatListItem {

    /**
     * Typed as BaseUser so one list item can hold any subclass of it.
     */
    public BaseUser contact;

    public int unreadCount;
    public boolean isTop;
}
