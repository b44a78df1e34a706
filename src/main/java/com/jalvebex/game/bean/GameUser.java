package com.jalvebex.game.bean;

/** The user in the open game: the authorize reply and the room they are in. */
public class GameUser {
    public static final GameUser NULL = new GameUser();

    public String code;
    public String errMsg;
    public String accessToken;
    public String openUid;
    public String nickname;
    public String avatar;
    public String gender;
    public String role;
    public String hostOpenUid;
    public String balance;
    public String currencyName;
    public String launchMode;
    public String inviteMode;
    public String h5AppName;
    public String gameRoomId;
    public String csGroupId;
    public String csGroupMemberCount;
}
