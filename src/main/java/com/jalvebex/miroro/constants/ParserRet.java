package com.jalvebex.miroro.constants;

public class ParserRet implements java.io.Serializable {
    public String message;
    public int code;
    public Object data;
    public String items;
    public String token;
    public String sparseData;
    public int mRc;
    public String mMessage;
    public String mData;
    public String mBreakpoint;
    public String cursor;
    public String nextPageToken;
    public String breakpoint;
}
