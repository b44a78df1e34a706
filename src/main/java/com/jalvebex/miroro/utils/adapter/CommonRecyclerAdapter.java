package com.jalvebex.miroro.utils.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only subclasses can create it, with the row's item view.
         */
        protected ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
