/*
 * Callback for a tapped row, given the row's view and position.
 */
package com.jalvebex.miroro.utils.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int i);
}
