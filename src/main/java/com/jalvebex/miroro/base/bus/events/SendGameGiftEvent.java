package com.jalvebex.miroro.base.bus.events;

/** A gift was sent in a game room; giftCount is the sender's remaining count. */
public class SendGameGiftEvent {
    public String giftCount;
}
