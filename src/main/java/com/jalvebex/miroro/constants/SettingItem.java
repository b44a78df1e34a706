package com.jalvebex.miroro.constants;

import android.graphics.drawable.Drawable;

public class SettingItem implements java.io.Serializable {
    /** A row's label. */
    public static class Title implements java.io.Serializable {
        public String text;
    }

    /** The text and icon shown at a row's end. */
    public static class Detail implements java.io.Serializable {
        public String text;
        public transient Drawable icon;
    }

    public int type;
    public Title title = new Title();
    public Detail detail = new Detail();
    public int viewType;
    public int backgroundType;
    public int switchState;
}
