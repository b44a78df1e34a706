/*
 * Holds a divider row's view for a RecyclerView, with no data bound.
 */
package com.jalvebex.miroro.view.adapter.listitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分隔线 ViewHolder
 */
public class LineViewHolder extends RecyclerView.ViewHolder
{
  public LineViewHolder(View view)
  {
    super(view);
  }
}
