package com.jalvebex.game.bean;

/** The speaking volume of one user in the game's voice channel. */
public class VolumeBean {
    public String openUid;
    public boolean self;
    public int volume;
}
