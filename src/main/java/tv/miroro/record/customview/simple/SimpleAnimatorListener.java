package tv.miroro.record.customview.simple;

import com.nineoldandroids.animation.Animator;

/**
 * An AnimatorListener that ignores every event and keeps the object it animates; subclasses
 * override the events they need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {
    protected Object target;

    public SimpleAnimatorListener() {
    }

    public SimpleAnimatorListener(Object target) {
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
