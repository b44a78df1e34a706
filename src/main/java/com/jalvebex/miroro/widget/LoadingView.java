package com.jalvebex.miroro.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.miroro.R;

/**
 * 列表底部"正在加载"的视图
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        setId(R.id.loading_view);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context), new LayoutParams(padding * 2, padding * 2));
        TextView text = new TextView(context);
        text.setText(R.string.loading_more);
        addView(text);
    }
}
