/*
 * A TextView that renders emoji codes in a string as images through EmojiManager.createSpannable.
 * The image size comes from android:textSize, defaulting to 12sp, and the XML flag
 * emoji_show_drawable can turn the conversion off. When GIFs are requested, a Drawable.Callback
 * tied to this view redraws it and schedules animation frames on its message queue.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.emoji.EmojiManager;

public class EmojiTextView extends TextView {
    /**
     * Single-entry attribute array, so the text size sits at index 0 of the TypedArray.
     */
    private static final int[] textSizeAttrs = new int[]{
            android.R.attr.textSize
    };
    private Context context;
    private int defaultTextSize;
    private boolean showDrawable = true;
    private boolean showGif = false;
    private Drawable.Callback callback;


    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // 12sp converted to pixels is the fallback; android:textSize replaces it when the XML sets
        // one.
        defaultTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12f, context.getResources()
                        .getDisplayMetrics());

        TypedArray a = context.obtainStyledAttributes(attrs, textSizeAttrs);
        defaultTextSize = a.getDimensionPixelSize(0, defaultTextSize);
        a.recycle();

        a = context.obtainStyledAttributes(attrs,
                R.styleable.EmojiTextView);
        // emoji_show_drawable defaults to true and emoji_show_gif to false.
        showDrawable = a.getBoolean(R.styleable.EmojiTextView_emoji_show_drawable, true);
        showGif = a.getBoolean(R.styleable.EmojiTextView_emoji_show_gif, false);
        a.recycle();
    }


    public void setEmojiText(String str) {
        setEmojiTextWithGif(str, defaultTextSize, false);
    }

    public void setEmojiTextWithSize(String str, int textSize) {
        setEmojiTextWithGif(str, textSize, false);
    }

    /**
     * Null or empty text returns at once and leaves the current text in place. With showDrawable
     * false, the string is set as it is, with no emoji conversion.
     */
    public void setEmojiTextWithGif(String str, int textSize, boolean showGif) {
        if (str == null || str.length() == 0) {
            return;
        }

        if (!showDrawable) {
            super.setText(str);
            return;
        }

        // The argument replaces any emoji_show_gif value read from XML.
        this.showGif = showGif;
        if (showGif) {
            // The callback is created once and reused; when GIFs are off, a null callback is
            // passed instead.
            if (callback == null) {
                callback = new Drawable.Callback() {
                    @Override
                    public void invalidateDrawable(Drawable who) {
                        invalidate();
                    }

                    @Override
                    public void scheduleDrawable(Drawable who, Runnable what, long when) {
                        // Drawables give an absolute uptime, so the delay is that time minus the
                        // current uptime.
                        postDelayed(what, when - SystemClock.uptimeMillis());
                    }

                    @Override
                    public void unscheduleDrawable(Drawable who, Runnable what) {
                        removeCallbacks(what);
                    }
                };
            }
        } else {
            callback = null;
        }
        CharSequence charSequence = EmojiManager.getInstance().createSpannable(context,
                str, textSize, callback);
        super.setText(charSequence);
    }
}
