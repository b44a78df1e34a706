/*
 * A horizontal layout that inflates a name text and an icon, with the icon on the right of the
 * text. onMeasure lets the name take only the width left after the icon and the spacing, so a long
 * name cannot push the icon out. The setters return the view itself so calls can be chained.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;

/**
 * 自定义View 图片在右侧文字在左边
 */
public class ImgRightTextView extends LinearLayout {
    /**
     * Spacing is in pixels. The default of 5 is used as-is, with no density scaling, when the
     * attribute is missing.
     */
    private int spacing = 5;
    ImageView releationIcon;
    TextView nameText;
    private DisplayMetrics metrics;


    /**
     * This constructor delegates to the attribute constructor with no attributes, so the
     * child views are inflated and the default spacing is used.
     */
    public ImgRightTextView(Context context) {
        this(context, null);
    }

    public ImgRightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        metrics = getResources().getDisplayMetrics();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageRightText);
        try {
            // Reads the first attribute of the ImageRightText styleable as a pixel size. The array
            // is recycled even if the read throws.
            spacing = array.getDimensionPixelSize(0, spacing);
        } finally {
            array.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.item_friend_releation, this, true);
        releationIcon = (ImageView) findViewById(R.id.tv_releation);
        nameText = (TextView) findViewById(R.id.tv_name);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width left for the name equals the given width minus the spacing and the icon width. For
        // example, 200 − 5 − 24 = 171. A name measured at 190 is then re-measured at exactly 171.
        int maxWdith = MeasureSpec.getSize(widthMeasureSpec) - spacing;

        measureChild(nameText, widthMeasureSpec, heightMeasureSpec);
        int nameWidth = nameText.getMeasuredWidth();
        measureChild(releationIcon, widthMeasureSpec, heightMeasureSpec);
        maxWdith = maxWdith - releationIcon.getMeasuredWidth();

        // With an UNSPECIFIED width the size carries no limit, so the name keeps its natural
        // width. Math.max stops a negative width when the icon plus the spacing are wider than the
        // view.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && nameWidth > maxWdith) {
            nameText.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, maxWdith), MeasureSpec.EXACTLY),
                    heightMeasureSpec
            );
        }

    }

    public ImgRightTextView setIconBackground(@DrawableRes int resId) {
        releationIcon.setBackgroundResource(resId);
        return this;
    }

    public ImgRightTextView setText(String text) {
        nameText.setText(text);
        return this;
    }
}
