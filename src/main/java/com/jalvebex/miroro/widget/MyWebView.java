package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvebex.miroro.widget.cswebview.CSWebView;

/**
 * The web view a PopupWebView shows (res/layout/popupwebview.xml).
 */
public class MyWebView extends CSWebView {
    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
