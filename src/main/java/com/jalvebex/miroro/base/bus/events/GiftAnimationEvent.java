package com.jalvebex.miroro.base.bus.events;

import com.jalvebex.miroro.constants.GiftRepeatedInfo;

/**
 * Carries the gift info and count to animate. The TYPE_ constants are not stored on the event
 * itself.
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
    }
}
