package com.jalvebex.miroro.constants;

public class ParseResult implements java.io.Serializable {
    public int code;
    public String message;
    public Object data;
    public Object actionParams;
    public String breakpoint;
    public String nextCursor;
    public String giftExtras;
    public String extras;
}
