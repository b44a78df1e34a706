package com.jalvebex.miroro.constants;

public class ImageInfo implements java.io.Serializable {
    public String avatar;
    public String uid;
    public String id;
}
