package com.jalvebex.miroro.constants;

/** A gift of the room's list, bought with coins when sent. */
public class DaojuItem extends GeneralGift {
    public String giftId;
    public String id;
}
