package com.jalvebex.game.bean;

/** A game package to fetch into the cache: its zip, version and local entry. */
public class GameUpdateInfo {
    public String mPackageUrl;
    public int mPackageVersionCode;
    public String mLocalUrl;
}
