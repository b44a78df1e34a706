package com.jalvebex.miroro.widget.circlefloatingactionmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 圆形菜单里的一项：图标在上，文字在下
 */
public class SubActionButton extends LinearLayout {

    private SubActionButton(Context context, FrameLayout.LayoutParams params) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height, Gravity.TOP | Gravity.LEFT));
        setClickable(true);
    }

    public static class Builder {
        private Context context;
        private FrameLayout.LayoutParams layoutParams;
        private View contentView;
        private FrameLayout.LayoutParams contentParams;
        private TextView labelView;

        public Builder(Context context) {
            this.context = context;
            this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams params) {
            this.layoutParams = params;
            return this;
        }

        public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public Builder setLabelView(TextView labelView) {
            this.labelView = labelView;
            return this;
        }

        public SubActionButton build() {
            SubActionButton button = new SubActionButton(context, layoutParams);
            if (contentView != null) {
                LayoutParams params = contentParams != null ? new LayoutParams(contentParams.width, contentParams.height)
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                button.addView(contentView, params);
            }
            if (labelView != null) {
                labelView.setGravity(Gravity.CENTER);
                button.addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            return button;
        }
    }
}
