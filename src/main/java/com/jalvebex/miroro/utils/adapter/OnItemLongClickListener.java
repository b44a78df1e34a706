/*
 * Callback for a long-pressed row, given the row's view and position.
 */
package com.jalvebex.miroro.utils.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View v, int position);
}
