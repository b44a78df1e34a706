/*
 * Lets a holder's touch handler ask for a drag to begin.
 */
package com.jalvebex.miroro.view.drag;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener
{
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
