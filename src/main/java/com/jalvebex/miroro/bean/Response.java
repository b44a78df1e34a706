package com.jalvebex.miroro.bean;

public class Response<T> implements java.io.Serializable {
    public int code;
    public String message;
    public T data;
}
