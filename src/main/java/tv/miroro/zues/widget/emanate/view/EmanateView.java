package tv.miroro.zues.widget.emanate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 送礼时从起点向上飘出并淡去的礼物图标
 */
public class EmanateView extends FrameLayout {

    private Drawable drawable;
    private int itemWidth;
    private int itemHeight;
    private int startX;
    private int startY;

    public EmanateView(Context context) {
        this(context, null);
    }

    public EmanateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable, int width, int height) {
        this.drawable = drawable;
        this.itemWidth = width;
        this.itemHeight = height;
    }

    /**
     * 起点是屏幕坐标，飘出的图标从这里出发
     */
    public void setStartPoint(int x, int y) {
        startX = x;
        startY = y;
    }

    public void emanate() {
        if (drawable == null) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        final ImageView item = new ImageView(getContext());
        item.setImageDrawable(drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable);
        LayoutParams params = new LayoutParams(itemWidth > 0 ? itemWidth : LayoutParams.WRAP_CONTENT,
                itemHeight > 0 ? itemHeight : LayoutParams.WRAP_CONTENT);
        params.leftMargin = startX - location[0];
        params.topMargin = startY - location[1];
        addView(item, params);
        float rise = itemHeight > 0 ? itemHeight * 2 : 120;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(item, View.TRANSLATION_Y, 0, -rise),
                ObjectAnimator.ofFloat(item, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(item, View.SCALE_X, 1f, 1.5f),
                ObjectAnimator.ofFloat(item, View.SCALE_Y, 1f, 1.5f));
        set.setDuration(800);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(item);
            }
        });
        set.start();
    }
}
