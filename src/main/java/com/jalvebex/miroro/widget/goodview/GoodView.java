package com.jalvebex.miroro.widget.goodview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 点赞成功时在被点的视图上方飘起并淡出的文字（如 "+1"）
 */
public class GoodView extends PopupWindow {

    private TextView textView;

    public GoodView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.RED);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
        setWidth(200);
        setHeight(120);
        setBackgroundDrawable(null);
        setFocusable(false);
        setTouchable(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show(View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2, -anchor.getHeight() - getHeight());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, 0, -60),
                ObjectAnimator.ofFloat(textView, View.ALPHA, 1f, 0f));
        set.setDuration(800);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        set.start();
    }
}
