/*
 * Callback the adapters use to report a tapped view with its bound item.
 */
package com.jalvebex.miroro.view.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T item);
}
