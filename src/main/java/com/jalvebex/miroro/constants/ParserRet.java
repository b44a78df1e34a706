package com.jalvebex.miroro.constants;

import android.util.SparseArray;

public class ParserRet implements java.io.Serializable {
    public String message;
    public int code;
    public Object data;
    public String items;
    public SparseArray sparseData;
    public String cursor;
    public String breakpoint;
}
