package com.jalvebex.miroro.data;

public class SystemMessage implements java.io.Serializable {
    public String roomId;
    public String uid;
    public String nickname;
    public String avatar;
    public String gender;
    public String content;
    public String url;
    public String type;
    public String videoId;
    public String timelineId;
    public String commentId;
    public String originContent;
    public String detailUrl;
    public String title;
    public String id;
    public String iconUrl;
    public long time;
    public String firstTopContent;
    public String parentKey;
    public String targetKey;
    public String extraKey;
    public String contentId;
    public String contentImage;
    public String contentText;
}
