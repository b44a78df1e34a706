package com.jalvebex.miroro.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** 点赞成功时在按钮上方冒出的一小段字（如 "+1"），一秒后消失 */
public class ThumbUpPopup extends PopupWindow {
    private final TextView textView;

    public ThumbUpPopup(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#FF5959"));
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showAt(View anchor) {
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, (anchor.getWidth() - textView.getMeasuredWidth()) / 2,
                -anchor.getHeight() - textView.getMeasuredHeight());
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 1000);
    }
}
