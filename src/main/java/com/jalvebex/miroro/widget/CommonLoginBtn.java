/*
 * Composite button that inflates its fixed layout into itself and applies up to three attributes
 * from the CommonLoginBtnStyle set: background, left icon and label text. Each one is applied only
 * when present, so the layout's defaults stay in place otherwise.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;

public class CommonLoginBtn extends RelativeLayout {
    private Context context;
    private View contentView;
    private TextView contentText;
    private ImageView leftIcon;

    public CommonLoginBtn(Context context) {
        this(context, null);
    }

    public CommonLoginBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonLoginBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With a root and attachToRoot true, inflate attaches the layout to this view and returns
        // this view, so contentView is the button itself.
        contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.common_login_btn, this, true);
        this.context = context;
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        leftIcon = (ImageView) contentView.findViewById(R.id.iv_left);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonLoginBtnStyle);
        // background
        Drawable background = ta.getDrawable(1);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        // left icon
        Drawable leftResource = ta.getDrawable(2);
        if (leftResource != null) {
            leftIcon.setImageDrawable(leftResource);
        }

        // text
        String content = ta.getString(0);
        if (content != null) {
            contentText.setText(content);
        }

        // Recycle only after the last read; the TypedArray must not be used afterwards.
        ta.recycle();

    }
}
