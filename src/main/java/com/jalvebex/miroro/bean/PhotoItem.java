package com.jalvebex.miroro.bean;

public class PhotoItem implements java.io.Serializable {
    public String url;
}
