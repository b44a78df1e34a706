package com.jalvebex.miroro.constants;

public class SystemMessageUnReadBean implements java.io.Serializable {
    public String replyUnreadCount;
    public String systemUnreadCount;
}
