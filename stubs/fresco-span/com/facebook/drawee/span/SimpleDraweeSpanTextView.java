// Stands in for Fresco's drawee-span module (com.facebook.fresco:drawee-span; not served at
// Fresco's version here): a TextView that shows a DraweeSpanStringBuilder with its spans.
package com.facebook.drawee.span;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SimpleDraweeSpanTextView extends TextView {

    public SimpleDraweeSpanTextView(Context context) {
        super(context);
    }

    public SimpleDraweeSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDraweeSpanStringBuilder(DraweeSpanStringBuilder builder) {
        setText(builder, BufferType.SPANNABLE);
    }
}
