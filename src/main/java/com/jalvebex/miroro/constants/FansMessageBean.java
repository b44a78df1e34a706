package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class FansMessageBean implements java.io.Serializable {
    public String id;
    public String breakPoint;
    public String content;
    public String creatorAvatar;
    public String creatorGender;
    public String creatorId;
    public String creatorName;
    public long createTime;
    public String replyCount;
    public ArrayList<Object> attachments;
    public String pageId;
    public String userName;
    public String userId;
    public String avatar;
    public String gender;
    public int time;
    public String commentCount;
    public String cursor;
    public String nickname;
    public String messageId;
}
