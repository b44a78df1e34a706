package com.jalvebex.game.bean;

/** A user that can be invited into a game room. */
public class InviteBean {
    public String uid;
    public String nickname;
    public String avatar;
    public String gender;
    public String signature;
    public boolean online;
}
