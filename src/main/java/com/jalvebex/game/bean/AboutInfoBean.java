package com.jalvebex.game.bean;

/** A game's about page. */
public class AboutInfoBean {
    public String title;
    public String gameName;
    public String gameVersion;
    public String icon;
    public String desc;
}
