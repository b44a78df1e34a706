package com.jalvebex.game.bean;

import java.util.List;

/** A page of the user's friends. */
public class FriendsListBean {
    public int code;
    public String message;
    public String breakpoint;
    public int totalCount;
    public List<FriendsBean> friends;

    public static class FriendsBean {
        public String openUid;
        public String nickname;
        public String gender;
        public String avatar;
    }
}
