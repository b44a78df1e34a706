package com.jalvebex.miroro.constants;

import android.util.SparseArray;

public class ParseResult implements java.io.Serializable {
    public int code;
    public String message;
    public Object data;
    public Object actionParams;
    public String breakpoint;
    public String nextCursor;
    public SparseArray<Object> giftExtras;
    public SparseArray<Object> extras;
}
