package com.jalvebex.miroro.constants;

public class UserRoomInfo implements java.io.Serializable {
    public String id;
    public String thumb;
    public String gender;
    public String avatar;
    public String nickname;
    public String roomId;
    public String fansCount;
    public boolean pushEnabled;
    public String audioUrl;
    public String category;
    public String title;
    public String intro;
    public tv.miroro.hades.model.ShareInfo shareInfo;
}
