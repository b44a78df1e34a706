/*
 * Builds styled text by appending pieces and attaching spans to exactly the range each piece
 * occupies, with every method returning the same builder so calls chain. Images are added as a
 * one-character placeholder carrying a VerticalImageSpan whose drawable bounds are set before
 * appending; a null drawable adds nothing.
 */
package com.jalvebex.miroro.widget.spanny;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import com.facebook.drawee.span.DraweeSpanStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;

public class Spanny extends DraweeSpanStringBuilder {
    /**
     * Used for every span set here; exclusive on both ends, so text later inserted right at a
     * span's start or end does not extend it.
     */
    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny appendSpans(CharSequence text, Object... spans) {
        append(text);

        // The piece occupies the last text.length() characters; e.g. with "ab" present, appending
        // "cd" gives length 4 and each span covers 2 to 4. An empty spans array appends the text
        // unstyled.
        for (Object span : spans)
            applySpan(span, length() - text.length(), length());

        return this;
    }

    public Spanny appendSpanList(CharSequence text, ArrayList<Object> arrayList) {
        append(text);

        for (Object span : arrayList)
            applySpan(span, length() - text.length(), length());

        return this;
    }

    public Spanny appendSpan(CharSequence text, Object span) {
        append(text);

        applySpan(span, length() - text.length(), length());

        return this;
    }

    public Spanny appendImageSpan(CharSequence text, ImageSpan span) {
        // The dot is the character the image replaces; e.g. at length 3 with text "x", ".x" makes
        // length 5 and the span covers only 3 to 4, leaving "x" plain after the image.
        text = "." + text;
        append(text);

        applySpan(span, length() - text.length(), length() - text.length() + 1);

        return this;
    }

    /**
     * Overridden to return Spanny so appends chain with the other methods.
     */
    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    public Spanny appendDrawable(Context context, @DrawableRes int id, @DimenRes int width, @DimenRes int height) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (null != drawable) {
            Resources res = context.getResources();
            // Dimension resources become whole pixels; the span later uses bounds.right as its
            // width.
            drawable.setBounds(0, 0, res.getDimensionPixelSize(width), res.getDimensionPixelSize(height));
            appendImageSpan("", new VerticalImageSpan(drawable));
        }
        return this;
    }

    public Spanny appendIntrinsicDrawable(Context context, @DrawableRes int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            appendImageSpan("", new VerticalImageSpan(drawable));
        }
        return this;
    }

    /**
     * An image from url at width x height px. The fresco-span stand-in loads no images, so the
     * placeholder shows in its place.
     */
    public Spanny appendImage(Context context, String url, @DrawableRes int placeholder, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, placeholder);
        if (null != drawable) {
            // width and height are raw pixels here, unlike appendDrawable's dimension resources.
            drawable.setBounds(0, 0, width, height);
            appendImageSpan("", new VerticalImageSpan(drawable));
        }
        return this;
    }

    private void applySpan(Object span, int start, int end) {
        setSpan(span, start, end, spanFlags);
    }

    public interface GetSpan {
    }
}
