package com.jalvebex.miroro.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;

/** A RecyclerView with header and footer views: its adapter is wrapped in an ExtendedRecyclerAdapter. */
public class ExtendedRecyclerView extends RecyclerView {

    private ExtendedRecyclerAdapter extendedAdapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public ExtendedRecyclerView(Context context) {
        super(context);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            extendedAdapter = null;
        } else {
            extendedAdapter = adapter instanceof ExtendedRecyclerAdapter ? (ExtendedRecyclerAdapter) adapter : new ExtendedRecyclerAdapter(adapter);
            for (View header : headers) {
                extendedAdapter.addHeaderView(header);
            }
            for (View footer : footers) {
                extendedAdapter.addFooterView(footer);
            }
        }
        super.setAdapter(extendedAdapter);
    }

    public ExtendedRecyclerAdapter getExtendedAdapter() {
        return extendedAdapter;
    }

    public void addHeaderView(View view) {
        if (!headers.contains(view)) {
            headers.add(view);
        }
        if (extendedAdapter != null) {
            extendedAdapter.addHeaderView(view);
        }
    }

    public void removeHeaderView(View view) {
        headers.remove(view);
        if (extendedAdapter != null) {
            extendedAdapter.removeHeaderView(view);
        }
    }

    public boolean containsHeaderView(View view) {
        return headers.contains(view);
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public boolean isHeaderPosition(int position) {
        return position >= 0 && position < headers.size();
    }

    public void addFooterView(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
        }
        if (extendedAdapter != null) {
            extendedAdapter.addFooterView(view);
        }
    }

    public void removeFooterView(View view) {
        footers.remove(view);
        if (extendedAdapter != null) {
            extendedAdapter.removeFooterView(view);
        }
    }

    public boolean isFooterPosition(int position) {
        return extendedAdapter != null && extendedAdapter.isFooterPosition(position);
    }
}
