package com.jalvebex.miroro.base.bus.events;

import com.jalvebex.miroro.constants.GiftRepeatedInfo;

/**
 * Carries the gift info and its type (a TYPE_ constant, handed in as the second argument).
 */
public class GiftAnimationEvent {
    public int type;
    public static int TYPE_NORMAL = 0;
    public static int TYPE_REPEAT = 1;
    public static int TYPE_COMBO = 2;
    public GiftRepeatedInfo giftInfo;
    public int count;

    public GiftAnimationEvent(GiftRepeatedInfo giftInfo, int count) {
        this.giftInfo = giftInfo;
        this.count = count;
        this.type = count;
    }
}
