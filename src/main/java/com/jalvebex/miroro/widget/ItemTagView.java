package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;

/**
 * The small "ad" tag on an ad's cover; hidden for an item that is no ad.
 */
public class ItemTagView extends TextView {

    public ItemTagView(Context context) {
        super(context);
    }

    public ItemTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindView(ListItem item) {
        setVisibility(item != null && item.mAdExtraInfo != null ? VISIBLE : GONE);
        setText(R.string.item_tag_ad);
    }
}
