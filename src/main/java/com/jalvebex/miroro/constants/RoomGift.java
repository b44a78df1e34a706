package com.jalvebex.miroro.constants;

public class RoomGift implements java.io.Serializable {
    public String giftId;
    public String type;
    public String itemId;
}
