package com.jalvebex.miroro.widget.thumbup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;

/**
 * 点赞按钮：图标加赞数，已赞时换成已赞图标
 */
public class ThumbUpView extends TextView {

    private boolean thumbUp = false;
    private int count = 0;

    public ThumbUpView(Context context) {
        this(context, null);
    }

    public ThumbUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablePadding((int) (4 * context.getResources().getDisplayMetrics().density));
        refresh();
    }

    public ThumbUpView setThumbUp(boolean thumbUp) {
        this.thumbUp = thumbUp;
        refresh();
        return this;
    }

    public ThumbUpView setCount(int count) {
        this.count = count;
        refresh();
        return this;
    }

    /**
     * 点赞成功：变成已赞、赞数加一，并放大一下
     */
    public void setThumbUpWithAnim() {
        if (thumbUp) {
            return;
        }
        thumbUp = true;
        count++;
        refresh();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.3f, 1f));
        set.setDuration(300);
        set.start();
    }

    private void refresh() {
        setCompoundDrawablesWithIntrinsicBounds(thumbUp ? R.drawable.dynamics_bottom_liked : R.drawable.dynamics_bottom_like, 0, 0, 0);
        setText(String.valueOf(count));
    }
}
