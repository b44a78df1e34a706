package com.jalvebex.miroro.toolkit.gift;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvebex.miroro.R;

/**
 * 直播间的大礼物动画：礼物图标在播放界面中间放大再淡出
 */
public class GiftAnimManager {

    private static GiftAnimManager instance;

    public static synchronized GiftAnimManager getInstance() {
        if (instance == null) {
            instance = new GiftAnimManager();
        }
        return instance;
    }

    /** 把动画加到 rootView 上并开始播放，结束时告诉 listener；rootView 不是容器时不播，返回 null */
    public View showAnimation(Context context, String giftId, View rootView, Animation.AnimationListener listener, String extra) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.default_gift);
        view.setContentDescription(giftId);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View video = rootView.findViewById(R.id.video_root_view);
        if (video != null) {
            // centred over the playback screen, which may be only the top of the page
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = video.getTop() + (video.getHeight() - view.getDrawable().getIntrinsicHeight()) / 2;
        }
        ((ViewGroup) rootView).addView(view, params);
        view.startAnimation(buildAnimation(listener));
        return view;
    }

    /** 动画只播一遍：返回 false，由调用方移除 view */
    public boolean replayAnimation(Context context, String giftId, View rootView, View animView) {
        return false;
    }

    private Animation buildAnimation(Animation.AnimationListener listener) {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setStartOffset(1000);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setDuration(1500);
        set.setAnimationListener(listener);
        return set;
    }
}
