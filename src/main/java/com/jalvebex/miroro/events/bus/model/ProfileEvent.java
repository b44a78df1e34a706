package com.jalvebex.miroro.events.bus.model;

import android.content.Context;

import com.jalvebex.miroro.constants.ActionParams;

/** Asks for a user's profile (params.uid, params.avatar) from a screen; source names the screen. */
public class ProfileEvent {
    public ActionParams params;
    public String source;
    public Context context;
}
