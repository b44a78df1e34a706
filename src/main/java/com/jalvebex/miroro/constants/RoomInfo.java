package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class RoomInfo implements java.io.Serializable {
    public String creatorUid;
    public String roomId;
    public String liveId;
    public boolean hasUpdate;
    public int updateTime;
    public String liveStatus;
    public String videoThumb;
    public String avatar;
    public String gender;
    public String creator;
    public String content;
    public String fansCount;
    public String thumb;
    public String gameName;
    public String title;
    public String onlineCount;
    public String breakpoint;
    public String signedIn;
    public String signInTitle;
    public String signInDesc;
    public ArrayList<Object> rooms;
    public int uid;
    public String taskRemind;
    public String userId;
    public String version;
    public String cover;
    public String liveTag;
    public String nickname;
    public String ownerUid;
    public tv.miroro.hades.model.ShareInfo shareInfo;
    public String thumbnail;
    public String intro;
    public String videoId;
    public String creatorAvatar;
}
