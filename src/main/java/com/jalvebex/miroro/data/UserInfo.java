package com.jalvebex.miroro.data;

public class UserInfo implements java.io.Serializable {
    public String nickname;
    public String gender;
    public String phone;
    public String realName;
    public String bankCard;
    public boolean followed;
    public String id;
    public String avatar;
    public boolean blacklisted;
    public String roomRole;
    public String roleType;
    public String sex;
    public String room;
    public int paopaoCount;
    public int giftCount;
    public String autograph;
    public boolean hasLevel;
    public int followerCount;
    public int followeeCount;
    public int dynamicsCount;
    public String uid;

    /** Drops the texts the profile page shows, once the page lets go of the bean. */
    public void release() {
        nickname = null;
        gender = null;
        phone = null;
        realName = null;
        bankCard = null;
        avatar = null;
    }
}
