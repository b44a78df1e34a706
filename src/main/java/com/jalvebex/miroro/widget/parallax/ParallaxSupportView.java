package com.jalvebex.miroro.widget.parallax;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvebex.miroro.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 页面头部的背景大图
 */
public class ParallaxSupportView extends FrescoThumbnailView {

    public ParallaxSupportView(Context context) {
        super(context);
    }

    public ParallaxSupportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url) {
        loadImage(url, R.drawable.default_color_bg);
    }
}
