package tv.miroro.zues.widget.spanny;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** Coloured text, underlined on request, that runs a click listener when tapped. */
public class MyClickableSpan extends ClickableSpan {

    /** The text, its colour and what a tap does. */
    public static class ClickableData {
        public final String text;
        public final int color;
        public final View.OnClickListener listener;

        public ClickableData(String text, int color, View.OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    private final ClickableData data;
    private boolean underline;

    public MyClickableSpan(Context context, ClickableData data) {
        this.data = data;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        if (data.listener != null) {
            data.listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(data.color);
        paint.setUnderlineText(underline);
    }
}
