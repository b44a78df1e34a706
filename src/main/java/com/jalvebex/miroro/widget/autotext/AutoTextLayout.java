package com.jalvebex.miroro.widget.autotext;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播一组文字（如礼物公告），每条停留几秒后换下一条；有内容时显示，没有时隐藏
 */
public class AutoTextLayout extends FrameLayout {

    private static final long INTERVAL = 3000;

    public static class Segment {
        public CharSequence text;
    }

    public interface Listener {
        void onShow();

        void onHide();
    }

    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Segment> segments = new ArrayList<>();
    private int index = 0;
    private Listener listener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (segments.isEmpty()) {
                return;
            }
            index = (index + 1) % segments.size();
            textView.setText(segments.get(index).text);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoTextLayout(Context context) {
        this(context, null);
    }

    public AutoTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTexts(List<Segment> texts) {
        handler.removeCallbacks(next);
        segments.clear();
        if (texts != null) {
            segments.addAll(texts);
        }
        index = 0;
        if (segments.isEmpty()) {
            setVisibility(View.GONE);
            if (listener != null) {
                listener.onHide();
            }
            return;
        }
        setVisibility(View.VISIBLE);
        textView.setText(segments.get(0).text);
        if (listener != null) {
            listener.onShow();
        }
        if (segments.size() > 1) {
            handler.postDelayed(next, INTERVAL);
        }
    }

    public void release() {
        handler.removeCallbacks(next);
        segments.clear();
        listener = null;
    }
}
