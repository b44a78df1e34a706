package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The daily sign-in reminder above the main tabs: a title and a description; a tap hides it. */
public class SignInAlertView extends LinearLayout {
    private final TextView titleView;
    private final TextView descView;

    public SignInAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xEEFFF3E0);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        descView = new TextView(context);
        descView.setTextColor(0xFF666666);
        addView(titleView);
        addView(descView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });
    }

    public void setContent(String title, String desc) {
        titleView.setText(title);
        descView.setText(desc);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** Hides the reminder. */
    public void hide(boolean animate) {
        setVisibility(GONE);
    }
}
