package com.jalvebex.miroro.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * 礼物飘屏的平移、淡入淡出动画
 */
public class GiftAnimationUtil {

    /** 水平平移并淡入 */
    public static ObjectAnimator translateXFadeIn(View target, float from, float to, long duration) {
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from, to);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, x, alpha);
        animator.setDuration(duration);
        return animator;
    }

    public static ObjectAnimator translateX(View target, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, from, to);
        animator.setDuration(duration);
        return animator;
    }

    public static ObjectAnimator translateY(View target, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, from, to);
        animator.setDuration(duration);
        return animator;
    }

    /** 竖直平移并淡出，delay 毫秒后开始 */
    public static ObjectAnimator translateYFadeOutWithDelay(View target, float from, float to, long duration, long delay) {
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from, to);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, y, alpha);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        return animator;
    }

    /** 依次播放，返回已开始的动画集合 */
    public static AnimatorSet playInSequence(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animators);
        set.start();
        return set;
    }
}
