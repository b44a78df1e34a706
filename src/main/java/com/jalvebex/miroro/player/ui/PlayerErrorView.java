package com.jalvebex.miroro.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 播放出错时盖在画面上的提示
 */
public class PlayerErrorView extends TextView {

    public PlayerErrorView(Context context) {
        this(context, null);
    }

    public PlayerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setMessage(int resId) {
        setText(resId);
    }
}
