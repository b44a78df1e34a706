package tv.miroro.record.customview.anim;

import android.view.animation.Animation;

/**
 * An AnimationListener for the end of an animation, with an optional object for the handler
 * (mData); start and repeat are ignored.
 */
public class AnimationEndListener implements Animation.AnimationListener {
    protected Object mData;

    public AnimationEndListener() {
    }

    public AnimationEndListener(Object data) {
        this.mData = data;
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
