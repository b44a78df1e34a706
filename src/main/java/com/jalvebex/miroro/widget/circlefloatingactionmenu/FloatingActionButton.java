package com.jalvebex.miroro.widget.circlefloatingactionmenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 悬浮在 Activity 内容之上的圆形按钮，位置取值同九宫格：5 为底部居中
 */
public class FloatingActionButton extends FrameLayout {

    private int position;

    private FloatingActionButton(Context context, int position, LayoutParams params) {
        super(context);
        this.position = position;
        setLayoutParams(params);
        setClickable(true);
    }

    public void setContentView(View contentView, LayoutParams contentParams) {
        removeAllViews();
        if (contentParams == null) {
            contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        contentParams.gravity = Gravity.CENTER;
        contentView.setClickable(false);
        addView(contentView, contentParams);
    }

    /**
     * 加到 Activity 的内容层上
     */
    public FloatingActionButton show() {
        ViewGroup root = getActivityContentView(getContext());
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.gravity = gravityOf(position);
        if (root != null && getParent() == null) {
            root.addView(this, params);
        }
        return this;
    }

    public void destroy() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    static ViewGroup getActivityContentView(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private static int gravityOf(int position) {
        switch (position) {
            case 1:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.TOP | Gravity.RIGHT;
            case 3:
                return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            case 4:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case 6:
                return Gravity.BOTTOM | Gravity.LEFT;
            case 7:
                return Gravity.LEFT | Gravity.CENTER_VERTICAL;
            case 8:
                return Gravity.TOP | Gravity.LEFT;
            default:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private LayoutParams contentParams;
        private LayoutParams layoutParams;
        private int position = 5;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView, LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setLayoutParams(LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public FloatingActionButton build() {
            LayoutParams params = layoutParams != null ? new LayoutParams((ViewGroup.MarginLayoutParams) layoutParams)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            FloatingActionButton button = new FloatingActionButton(context, position, params);
            if (contentView != null) {
                button.setContentView(contentView, contentParams);
            }
            return button;
        }
    }
}
