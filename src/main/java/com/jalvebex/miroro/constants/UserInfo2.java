package com.jalvebex.miroro.constants;

public class UserInfo2 implements java.io.Serializable {
    public String roomId;
    public String avatar;
    public String gender;
    public String uid;
    public String nickname;
    public int verified;
    public String fansCount;
    public Boolean pushOn;
    public int level;
    public String breakpoint;
    public String desc;
}
