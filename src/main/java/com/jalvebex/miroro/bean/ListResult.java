package com.jalvebex.miroro.bean;

import com.jalvebex.miroro.constants.UserInfo2;
import java.util.ArrayList;

public class ListResult implements java.io.Serializable {
    public int code;
    public Object data;
    public String message;
}
