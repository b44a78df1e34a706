package com.jalvebex.miroro.utils.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only subclasses can create it; the item view passed up is null.
         */
        protected ViewHolder() {
            super(null);
        }
    }

}
