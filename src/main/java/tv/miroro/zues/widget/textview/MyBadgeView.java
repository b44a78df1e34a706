package tv.miroro.zues.widget.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red badge over the top right corner of another view: a number, or in dot mode (2) a small
 * dot. It starts hidden; show() and hide() toggle it.
 */
public class MyBadgeView extends TextView {

    public static final int MODE_NUMBER = 1;
    public static final int MODE_DOT = 2;

    public MyBadgeView(Context context, View target) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setVisibility(GONE);
        setBadgeMode(MODE_NUMBER);
        if (target != null && target.getParent() instanceof ViewGroup) {
            // the target and the badge share a frame that takes the target's place
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(target);
            frame.addView(this);
            parent.addView(frame, index, params);
        }
    }

    public void setBadgeMode(int mode) {
        int size = (int) ((mode == MODE_DOT ? 8 : 16) * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mode == MODE_DOT ? size : ViewGroup.LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.RIGHT);
        setMinWidth(size);
        setLayoutParams(params);
        if (mode == MODE_DOT) {
            setText("");
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
