package com.jalvebex.miroro.constants;

public class MyUserInfo implements java.io.Serializable {
    public int uid;
    public String autograph;
    public String userId;
    public String avatar;
    public String nickname;
    public String remark;
    public String gender;
    public String mUserID;
    public String roomId;
}
