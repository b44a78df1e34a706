package com.jalvebex.miroro.data;

/**
 * The user an item carries (a post's author, a liker ...): uid, also under id and stats as the
 * readers name it, nickname, avatar, gender and professional.
 */
public class StatsInfo implements java.io.Serializable {
    public String uid;
    public String id;
    public String stats;
    public String nickname;
    public String avatar;
    public String gender;
    public boolean professional;
}
