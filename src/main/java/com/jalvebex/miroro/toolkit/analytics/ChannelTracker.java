package com.jalvebex.miroro.toolkit.analytics;

import android.content.Context;

import com.jalvebex.miroro.ChannelUtil;

/** Install-channel tracking for the store channels that ask for it: reports the app start with its channel. */
public class ChannelTracker {
    public static void init(Context context) {
        EventTracker.onEvent(context, "channel_start", ChannelUtil.getChannel(context));
    }
}
