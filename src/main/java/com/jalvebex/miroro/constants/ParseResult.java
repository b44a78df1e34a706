package com.jalvebex.miroro.constants;

public class ParseResult implements java.io.Serializable {
    public int code;
    public String message;
    public String data;
    public String actionParams;
    public String breakpoint;
    public String nextCursor;
    public String giftExtras;
    public String extras;
}
