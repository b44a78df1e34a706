package com.jalvebex.miroro.base.bus.events;

import com.jalvebex.miroro.constants.GiftRepeatedInfo;

/**
 * Carries the gift info and the step of its banner that it reports (a TYPE_ constant).
 */
public class GiftAnimationEvent {
    public int type;
    public static int TYPE_NORMAL = 0;
    public static int TYPE_REPEAT = 1;
    public static int TYPE_COMBO = 2;
    public GiftRepeatedInfo giftInfo;

    public GiftAnimationEvent(GiftRepeatedInfo giftInfo, int type) {
        this.giftInfo = giftInfo;
        this.type = type;
    }
}
