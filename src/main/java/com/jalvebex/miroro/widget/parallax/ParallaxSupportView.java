package com.jalvebex.miroro.widget.parallax;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ImageInfo;

import java.util.ArrayList;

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

    /** 轮播到 position 的下一张之前回调（主页头像随之切换） */
    public interface SwapListener {
        void onSwap(ArrayList<ImageInfo> images, int position);
    }

    private ArrayList<ImageInfo> images;
    private SwapListener swapListener;
    private int position;

    private final Runnable swapTask = new Runnable() {
        @Override
        public void run() {
            if (images == null || images.size() < 2) {
                return;
            }
            if (swapListener != null) {
                swapListener.onSwap(images, position);
            }
            position = position >= images.size() - 1 ? 0 : position + 1;
            loadImage(images.get(position).avatar);
            postDelayed(this, 5000);
        }
    };

    /** 显示第一张；多于一张时每 5 秒换下一张 */
    public void setImages(ArrayList<ImageInfo> images, SwapListener listener) {
        removeCallbacks(swapTask);
        this.images = images;
        this.swapListener = listener;
        position = 0;
        if (images != null && images.size() > 0) {
            loadImage(images.get(0).avatar);
            postDelayed(swapTask, 5000);
        }
    }

    public void setImage(String url) {
        setImages(null, null);
        loadImage(url);
    }
}
