package com.jalvebex.miroro.bean;

public class ListResult implements java.io.Serializable {
    public int code;
    public String data;
    public String message;
}
