package com.jalvebex.miroro.constants;

public class GiftData implements java.io.Serializable {
    public String room;
    public String gifts;
    public UserRoomInfo roomInfo;
}
