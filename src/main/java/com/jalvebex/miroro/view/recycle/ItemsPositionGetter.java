package com.jalvebex.miroro.view.recycle;

import android.view.View;

/** Finds the row view of a list by its adapter position. */
public interface ItemsPositionGetter {
    View getChildAt(int position);
}
