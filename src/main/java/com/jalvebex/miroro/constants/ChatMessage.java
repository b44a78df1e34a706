package com.jalvebex.miroro.constants;

public class ChatMessage implements java.io.Serializable {
    public String richTextItems;
    public int direction;
    public boolean read;
    public int msgType;
    public int sessionType;
    public String msgId;
    public String content;
    public String type;
    public String uid;
    public String nickname;
    public String richContent;
    public UserInfo2 user;
    public String giftId;
    public String extra;
}
