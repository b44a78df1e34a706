/*
 * Plain public-field holder for one message center entry, with no checks.
 */
package com.jalvebex.miroro.bean;

/**
 * 消息中心item
 */
public class MessageCenterBean {
    public String icon;
    public String title;
    public String url;
    public int type;
    public int unreadCount;
    public String targetKey;
}
