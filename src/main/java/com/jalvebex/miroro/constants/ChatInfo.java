package com.jalvebex.miroro.constants;

public class ChatInfo implements java.io.Serializable {
    public String nickname;
    public String uid;
    public String roomId;
    public String privilege;
    public String userInfo;
    public String userId;
}
