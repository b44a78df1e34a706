package com.jalvebex.miroro.bean;

public class PhotoInfo implements java.io.Serializable {
    public String url;
}
