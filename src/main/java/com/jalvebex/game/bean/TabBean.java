package com.jalvebex.game.bean;

/** A tab of the invite dialog. */
public class TabBean {
    public String name;
}
