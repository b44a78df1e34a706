package com.jalvebex.miroro.constants;

/** A user as a list shows it: id, nickname, avatar and gender. */
public class SimpleUser implements java.io.Serializable {
    public String uid;
    public String nickname;
    public String avatar;
    public String gender;
}
