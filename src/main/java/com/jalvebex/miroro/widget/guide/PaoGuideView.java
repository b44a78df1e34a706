package com.jalvebex.miroro.widget.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.jalvebex.miroro.R;

/**
 * 宝箱（泡泡）玩法的引导：房间里第一次出现时说明一次
 */
public class PaoGuideView extends TextView {

    private boolean inited = false;

    public PaoGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isInited() {
        return inited;
    }

    public void init(Context context, int width, String roomId) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            setLayoutParams(params);
        }
        setText(R.string.player_pao_guide);
        inited = true;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void startGuide() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(500);
        startAnimation(animation);
    }

    public void release() {
        clearAnimation();
        setVisibility(GONE);
        inited = false;
    }
}
