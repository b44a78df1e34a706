package com.jalvebex.miroro.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;

/**
 * 关注按钮。状态：-1 不显示，0 未关注，1 已关注，2 互相关注
 */
public class SubscribeButton extends TextView {

    private int state = 0;

    public SubscribeButton(Context context) {
        this(context, null);
    }

    public SubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        int visibility = getVisibility(); // the layout's, which setState would override
        setState(0);
        setVisibility(visibility);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        if (state < 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        boolean subscribed = state > 0;
        setText(state == 2 ? R.string.str_subscribe_each_other : subscribed ? R.string.str_already_subscribe_btn : R.string.str_subscribe_btn);
        setTextColor(subscribed ? Color.parseColor("#616161") : Color.WHITE);
        setBackgroundColor(subscribed ? Color.parseColor("#E0E0E0") : Color.parseColor("#D32F2F"));
    }

    /**
     * 切换状态并弹一下
     */
    public void showSubscribedWithAnim(int state) {
        setState(state);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, View.SCALE_X, 0.8f, 1f),
                ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.8f, 1f));
        set.setDuration(250);
        set.start();
    }
}
