package com.jalvebex.game.bean;

public class FriendsListBean {
    public static class FriendsBean {
    }
}
