package com.jalvebex.miroro.base.bus.events;

/** The soft keyboard was shown or hidden, or the panel height changed. */
public class KeyboardEvent {
    public static final int TYPE_KEYBOARD = 1;
    public static final int TYPE_PANEL_HEIGHT = 2;
    public int type;
    public boolean visible;
    public int height;
}
