package com.jalvebex.miroro.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * A one-line notice that rolls through its texts, one at a time; a tap on the shown text goes to
 * the listener with its position.
 */
public class NoticeView extends ViewFlipper implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int position, String text);
    }

    private static final int FLIP_INTERVAL = 3000;

    private float textSizeSp = 14;
    private int textColorRes;
    private OnItemClickListener listener;

    public NoticeView(Context context) {
        super(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Text size in sp of the notices set afterwards. */
    public void setTextSize(int sp) {
        textSizeSp = sp;
    }

    /** A colour (or colour state list) resource for the notices set afterwards. */
    public void setTextColor(int colorRes) {
        textColorRes = colorRes;
    }

    public void setNotices(List<String> notices) {
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < notices.size(); i++) {
            TextView text = new TextView(getContext());
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            if (textColorRes != 0) {
                text.setTextColor(ContextCompat.getColorStateList(getContext(), textColorRes));
            }
            text.setText(notices.get(i));
            text.setTag(i);
            text.setOnClickListener(this);
            addView(text);
        }
        setFlipInterval(FLIP_INTERVAL);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v instanceof TextView) {
            listener.onItemClick((Integer) v.getTag(), ((TextView) v).getText().toString());
        }
    }
}
