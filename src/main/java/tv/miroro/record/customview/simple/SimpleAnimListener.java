package tv.miroro.record.customview.simple;

import android.view.animation.Animation;

/**
 * An AnimationListener that ignores every event and keeps the object it animates; subclasses
 * override the events they need.
 */
public class SimpleAnimListener implements Animation.AnimationListener {
    protected Object target;

    public SimpleAnimListener(Object target) {
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
