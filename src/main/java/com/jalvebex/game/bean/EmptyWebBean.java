package com.jalvebex.game.bean;

/** A reply with no data: its code and message. */
public class EmptyWebBean {
    public int code;
    public String message;
}
