package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zcw.togglebutton.ToggleButton;

/**
 * 播放设置里的开关：只显示状态，由所在的行来切换
 */
public class OnlineToggleButton extends ToggleButton {

    public OnlineToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
    }

    public void setOn() {
        setToggleOn();
    }

    public void setOff() {
        setToggleOff();
    }

    public void switchOn() {
        toggleOn();
    }
}
