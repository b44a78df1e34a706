package com.jalvebex.game.bean;

/** An Egret game package from the update XML. */
public class EgretGameInfo {
    public String mGameName;
    public String mGameVerionCode;
    public String mUrl;
    public boolean mForceUpdate;
}
