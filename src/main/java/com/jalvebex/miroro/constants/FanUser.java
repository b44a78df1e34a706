package com.jalvebex.miroro.constants;

public class FanUser implements java.io.Serializable {
    public String uid;
    public String gender;
    public String nickname;
    public String followTime;
    public int subscribeState;
    public String avatar;
    public String signature;
    public String loyalIcon;
}
