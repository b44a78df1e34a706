// Stands in for Fresco's drawee-span module (com.facebook.fresco:drawee-span; not served at
// Fresco's version here): text that may carry image spans.
package com.facebook.drawee.span;

import android.text.SpannableStringBuilder;

public class DraweeSpanStringBuilder extends SpannableStringBuilder {

    public DraweeSpanStringBuilder() {
        super();
    }

    public DraweeSpanStringBuilder(CharSequence text) {
        super(text);
    }
}
