/*
 * Base layout for the gift rows that holds the selected icon view and data item, and clears both
 * when the view is detached from its window.
 */
package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class BaseGiftView extends RelativeLayout {
    protected View selectedView;
    protected Object selectedData = null;

    public BaseGiftView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        selectedView = null;
        selectedData = null;
    }
}
