/*
 * Shows topics in a RecyclerView from a list of Banner entries. Entries typed "HEADER" become a
 * header row with an icon and a title, and all others become clickable topic rows with an image,
 * title, optional content and a join count. getItemViewType's 1 or 2 picks the layout in
 * onCreateViewHolder and the holder cast in onBindViewHolder, so all three must agree. The
 * inflater takes its context from the parent view, so the adapter needs no Context argument.
 */
package com.jalvebex.miroro.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Banner;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Banner> items = new ArrayList<>();
    private OnItemClickListener<Banner> listener;

    public TopicAdapter(List<Banner> items, OnItemClickListener<Banner> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Banner item = items.get(position);
        // The match is on upper-case "HEADER" and is exact and case-sensitive, so "Header" makes a
        // normal topic row.
        if ("HEADER".equals(item.type)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh = null;
        View view;
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_topic_list_header, parent, false);
            vh = new TopicHeaderViewHolder(view);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.item_topic_list, parent, false);
            vh = new TopicViewHolder(view, listener);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Banner item = items.get(position);
        if (viewType == 1) {
            ((TopicHeaderViewHolder) holder).bind(item);
        } else if (viewType == 2) {
            ((TopicViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows. getItemViewType and onBindViewHolder index the list
        // directly, so they run only for positions below this count.
        return items == null ? 0 : items.size();
    }

    private static class TopicHeaderViewHolder extends RecyclerView.ViewHolder {
        private FrescoThumbnailView iconView;
        private TextView titleView;

        TopicHeaderViewHolder(View itemView) {
            super(itemView);
            iconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

        /**
         * Header rows keep no item and set no click listener, so taps on them reach no callback.
         */
        public void bind(Banner item) {
            titleView.setText(item.title);
            iconView.loadImage(item.imageUrl, R.drawable.hot_topic,
                    FrescoConfig.SquareSize.icon, FrescoConfig.SquareSize.icon);
        }
    }

    private static class TopicViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private FrescoThumbnailView iconView;
        private TextView titleView;
        private TextView contentView;
        private TextView countView;
        private Banner item;
        private OnItemClickListener<Banner> listener;

        TopicViewHolder(View itemView, OnItemClickListener<Banner> listener) {
            super(itemView);
            this.listener = listener;
            iconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(this);
        }

        public void bind(Banner item) {
            this.item = item;
            // Topic images use the thumbnail square size, while the header icon uses the icon
            // size.
            iconView.loadImage(item.imageUrl, R.drawable.default_color_bg,
                    FrescoConfig.SquareSize.thumbnail, FrescoConfig.SquareSize.thumbnail);
            titleView.setText(item.title);
            // Content is hidden with GONE when empty and set VISIBLE otherwise, because a reused
            // holder may still be hidden from an earlier topic.
            if (StringUtils.isEmpty(item.content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(item.content);
            }
            // The join count goes through NumberFormatUtil.format and fills the topic_join_count
            // string resource as its format argument. It is set on every bind, even when the
            // content line is hidden.
            countView.setText(contentView.getContext().getString(R.string.topic_join_count,
                    NumberFormatUtil.format(item.joinCount)));
        }

        @Override
        public void onClick(View v) {
            // Clicks before a bind, or with no listener, are ignored.
            if (item != null && listener != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
