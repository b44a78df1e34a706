/*
 * Shows a nearby list in a RecyclerView. Entries typed "Header" become title rows, and all others
 * become clickable anchor cells with a photo and a nickname. The number from getItemViewType picks
 * the layout in onCreateViewHolder and the holder cast in onBindViewHolder, so the 1 and 2 mapping
 * must match in all three. Clicks on anchor cells pass the bound ItemInfo to the listener.
 */
package com.jalvebex.miroro.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.ItemInfo;

import java.util.List;

import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class NearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ItemInfo> items;
    private OnItemClickListener<ItemInfo> listener;

    public NearbyAdapter(Context context, List<ItemInfo> items, OnItemClickListener<ItemInfo> listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        ItemInfo row = items.get(position);
        // The match is exact and case-sensitive, so a null type or "HEADER" counts as an anchor
        // cell.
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
                view = inflater.inflate(R.layout.item_near_by_header, parent, false);
                vh = new NearbyHeaderViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_nearby_anchorinfo, parent, false);
                vh = new NearbyAnchorViewHolder(view, listener);
            default:
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row is looked up before the switch, and both holder kinds bind from it.
        ItemInfo row = items.get(position);
        switch (getItemViewType(position)) {
            case 1:
                ((NearbyHeaderViewHolder) holder).bind(row);
                break;
            case 2:
                ((NearbyAnchorViewHolder) holder).bind(row);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check on items, so the adapter needs a non-null list from its
        // constructor.
        return items.size();
    }

    private static class NearbyHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        NearbyHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

        /**
         * Header rows show the entry's name field, the same field that anchor cells use as the
         * nickname.
         */
        public void bind(ItemInfo row) {
            titleView.setText(row.name);
        }
    }

    private static class NearbyAnchorViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private FrescoThumbnailView photoView;
        private ImageView sexView;
        private TextView nicknameView;
        private ItemInfo item;
        private OnItemClickListener<ItemInfo> listener;

        NearbyAnchorViewHolder(View itemView, OnItemClickListener<ItemInfo> listener) {
            super(itemView);
            this.listener = listener;
            photoView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_nearby_anchor_photo);
            sexView = (ImageView) itemView.findViewById(R.id.iv_nearby_sex);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nearby_nickname);
            itemView.setOnClickListener(this);
        }

        public void bind(ItemInfo item) {
            // The item is kept so onClick reports what this reused holder now shows. The photo is
            // requested at a third of FrescoConfig.screenWidth on each side using integer
            // division; for example, 1080 gives 360 and 1000 gives 333.
            this.item = item;
            // three photos per row
            photoView.loadImage(item.photoUrl, R.drawable.default_color_bg,
                    FrescoConfig.screenWidth / 3, FrescoConfig.screenWidth / 3);
            nicknameView.setText(item.name);
        }

        @Override
        public void onClick(View v) {
            // Clicks with no listener, or before a bind, are ignored.
            if (listener != null && item != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
