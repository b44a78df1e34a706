/*
 * Shows a filter list of groups in a RecyclerView with two row kinds. Groups typed "Header" become
 * plain title rows, and all others become clickable category rows with an optional icon and a name
 * styled by the group's muted flag. The number from getItemViewType picks the layout in
 * onCreateViewHolder and the holder cast in onBindViewHolder, so all three must keep the same 1
 * and 2 mapping. Clicks on category rows hand the bound group to the listener.
 */
package com.jalvebex.miroro.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Group;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Group> items;
    private OnItemClickListener<Group> listener;

    public FilterAdapter(Context context, List<Group> items, OnItemClickListener<Group> listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Group row = items.get(position);
        // The check is exact and case-sensitive, and a null type counts as a category row; for
        // example, type "header" gives view type 2.
        if ("Header".equals(row.type)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder vh = null;
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_live_filter_header, parent, false);
                vh = new FilterHeaderViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_live_filter_category, parent, false);
                vh = new FilterCategoryViewHolder(context, view, listener);
            default:
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is worked out again here, so a position's group must keep its type between
        // creating and binding the holder, or the cast below fails.
        Group row = items.get(position);
        switch (getItemViewType(position)) {
            case 1:
                ((FilterHeaderViewHolder) holder).bind(row);
                break;
            case 2:
                ((FilterCategoryViewHolder) holder).bind(row);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class FilterHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        FilterHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

        public void bind(Group row) {
            titleView.setText(row.name);
        }
    }

    private static class FilterCategoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TextView nameView;
        private FrescoThumbnailView iconView;
        private Group item;
        private OnItemClickListener<Group> listener;
        private Context context;

        FilterCategoryViewHolder(Context context, View itemView, OnItemClickListener<Group> listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_tab_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(Group item) {
            // The bound group is kept for onClick, which runs later and reports whichever group
            // this reused holder shows now.
            this.item = item;
            nameView.setText(item.name);

            // An empty URL hides the icon with INVISIBLE, which keeps its space in the row. The
            // else branch sets VISIBLE again because a reused holder may have been hidden by an
            // earlier row.
            if (StringUtils.isEmpty(item.iconUrl)) {
                iconView.setVisibility(View.INVISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.loadImage(item.iconUrl, 0, FrescoConfig.SquareSize.icon,
                        FrescoConfig.SquareSize.icon);
            }

            // the selected category is highlighted
            if (item.muted) {
                // A muted group gets the red bold style and any other group gets black normal.
                // Both branches set a style, so a reused holder never keeps the previous row's
                // look.
                nameView.setTextAppearance(context, R.style.font14_red_bold);
            } else {
                nameView.setTextAppearance(context, R.style.font14_black_normal);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks with no listener, or before the first bind, are dropped.
            if (listener != null && item != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
