/*
 * Opens the ListItem tagged on a tapped view, passing the owning adapter's source view, list key
 * and category name as JSON.
 */
package com.jalvebex.miroro.ui;

import android.view.View;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.KasUtil;

import org.json.JSONObject;

class VideoThumbClickListener implements View.OnClickListener {
    /**
     * Set by the adapter's constructor right after creation; onClick reads it, so it must be set
     * before any tap.
     */
    View_Recycler_List_VideoThumb_Adapter adapter;

    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        if (o != null && o instanceof ListItem) {
            ListItem item = (ListItem) o;
            JSONObject json = KasUtil.buildJson(new Object[]{"_fromView", adapter.fromView, "_listKey", adapter.listKey,
                    "categoryname", adapter.categoryName});
            KasUtil.openListItem(adapter.context, item, json);
        }
    }
}
