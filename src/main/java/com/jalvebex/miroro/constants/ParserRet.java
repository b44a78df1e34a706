package com.jalvebex.miroro.constants;

import android.util.SparseArray;
import java.util.List;

public class ParserRet implements java.io.Serializable {
    public String message;
    public int code;
    public Object data;
    public String items;
    public String token;
    public SparseArray sparseData;
    public int mRc;
    public String mMessage;
    public List<TimeLine> mData;
    public String mBreakpoint;
    public String cursor;
    public String nextPageToken;
    public String breakpoint;
}
