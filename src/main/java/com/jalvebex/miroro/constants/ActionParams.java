package com.jalvebex.miroro.constants;

public class ActionParams implements java.io.Serializable {
    public String targetKey;
    public String type;
    public String title;
    public String name;
    public String id;
    public String extra;
    public String userId;
    public String uid;
    public String avatar;
}
