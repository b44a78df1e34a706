package tv.miroro.record.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.miroro.record.common.R;

/**
 * State of a list over its content: 0 hides the view (content shown), 1 loading, 2 empty, 3
 * failed; showSpecial shows a given text instead.
 */
public class LoadStatusView extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadStatusView(Context context) {
        this(context, null);
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textView = new TextView(context);
        textView.setTextColor(0xFF666666);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void showStatus(int status) {
        if (status == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        progressBar.setVisibility(status == 1 ? VISIBLE : GONE);
        textView.setVisibility(status == 1 ? GONE : VISIBLE);
        textView.setText(status == 2 ? R.string.common_status_empty : R.string.common_status_error);
    }

    public void showSpecial(String text) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText(text);
    }
}
