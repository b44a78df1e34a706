package com.jalvebex.miroro.data;

public class UserItem implements java.io.Serializable {
    public String uid;
    public String gender;
    public String avatar;
    public String nickname;
    public String point;
    public String silentTypeName;
}
