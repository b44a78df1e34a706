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
    /** 主页：背景图（头像墙）、标签、是否已关注、认证、礼物数、直播时长及其文字、活动页地址及其是否有更新 */
    public ArrayList<ImageInfo> images = new ArrayList<>();
    public ArrayList<String> tags;
    public boolean subscribed;
    public int verified;
    public int giftCount;
    public int liveTime;
    public String liveTimeText = "";
    public String activityUrl;
    public int activityUpdated;
    /** 房间的粉丝群，没有时为 null */
    public com.jalvebex.miroro.im.bean.KasImGroup group;
}
