package com.jalvebex.miroro.bean;

public class ListResult implements java.io.Serializable {
    public int code;
    public Object data;
    public String message;
}
