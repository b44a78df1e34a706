package com.jalvebex.miroro.constants;

public class ContactItem implements java.io.Serializable {
    public String state;
    public String uid;
    public String targetKey;
    public boolean isLiveRoom;
}
