package com.jalvebex.miroro.constants;

import android.util.SparseArray;

public class ParseResult implements java.io.Serializable {
    public int code;
    public String message;
    public UserInfo data;
    public ActionParams actionParams;
    public String breakpoint;
    public String nextCursor;
    public SparseArray<Object> giftExtras;
    public SparseArray<Object> extras;
}
