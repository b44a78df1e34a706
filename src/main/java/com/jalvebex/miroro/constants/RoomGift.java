package com.jalvebex.miroro.constants;

/** A gift in the user's pocket (backpack): sent by its item id, type "1" only. */
public class RoomGift extends GeneralGift {
    public String giftId;
    public String type;
    public String itemId;
}
