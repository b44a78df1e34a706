package com.jalvebex.game.bean;

/** The voice channel of the game room. */
public class MicBean {
    public static final MicBean NULL = new MicBean();

    public String micGroup;
    public String channelKey;
    public boolean enableMic;
}
