package com.jalvebex.miroro.constants;

public class ReplyMessageItem implements java.io.Serializable {
    public String type;
    public String targetId;
    public String referId;
    public String nickname;
    public String extraId;
    public String url;
    public String replyId;
    public String userId;
    public String breakpoint;
    public String avatar;
    public String content;
    public int time;
    public String topText;
}
