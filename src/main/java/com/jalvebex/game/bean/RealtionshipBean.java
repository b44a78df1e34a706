package com.jalvebex.game.bean;

public class RealtionshipBean {
    public static class UsersBean {
    }
}
