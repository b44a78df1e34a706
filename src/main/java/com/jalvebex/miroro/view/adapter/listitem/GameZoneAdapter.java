/*
 * Adapter for a mixed list that maps each ListItem's displayStyle string to one of five row kinds,
 * inflates the matching layout and holder, and binds the item. getItemViewType is the single
 * source of a row's type. RecyclerView uses it to create holders, onBindViewHolder uses it to pick
 * the cast, and getItemSpacing uses it to look at neighbours. getSpanSize lets a grid give some
 * kinds the full width. The list and the listener are held by reference, and every holder created
 * gets the same listener.
 */
package com.jalvebex.miroro.view.adapter.listitem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;

import java.util.List;

public class GameZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ListItem> items;

    private ListItemClickListener<ListItem> clickListener;

    public GameZoneAdapter(List<ListItem> datas, ListItemClickListener<ListItem> listener) {
        items = datas;
        clickListener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        // Styles not listed here and null styles fall back to 2, the same as "1". For example,
        // "11" gives 4 and "HEADER" gives 1.
        if ("HEADER".equals(item.displayStyle)) {
            return 1;
        }else if("5".equals(item.displayStyle)){
            return 3;
        }else if("11".equals(item.displayStyle)){
            return 4;
        }else if("1".equals(item.displayStyle)){
            return 2;
        }else if("10".equals(item.displayStyle)){
            return 5;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is no default case, since getItemViewType only returns 1 to 5 and each of those
        // sets holder.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View view1 = inflater.inflate(R.layout.item_listitem_header, parent, false);
                holder = new VideoHeaderHolder(view1, clickListener);
                break;
            case 2:
                View view2 = inflater.inflate(R.layout.item_listitem_double_room, parent, false);
                holder = new DoubleRoomViewHolder(view2, clickListener);
                break;
            case 3:
                View view3 = inflater.inflate(R.layout.item_listitem_single_video, parent, false);
                holder = new SingleVideoViewHolder(view3, clickListener);
                break;
            case 4:
                View view4 = inflater.inflate(R.layout.item_listitem_double_video, parent, false);
                holder = new DoubleVideoViewHolder(view4, clickListener);
                break;
            case 5:
                View view5 = inflater.inflate(R.layout.item_listitem_small_poster, parent, false);
                holder = new SmallPosterViewHolder(view5,clickListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        // The type is recomputed from the item, so the cast matches the holder that
        // onCreateViewHolder built for that same type.
        switch (getItemViewType(position)) {
            case 1:
                int[] spacing = getItemSpacing(position);
                VideoHeaderHolder headerVH = (VideoHeaderHolder) holder;
                headerVH.bind(item, spacing);
                break;
            case 2:
                DoubleRoomViewHolder roomVH = (DoubleRoomViewHolder) holder;
                roomVH.bind(item);
                break;
            case 3:
                SingleVideoViewHolder videoVH = (SingleVideoViewHolder) holder;
                videoVH.bind(item, position);
                break;
            case 4:
                DoubleVideoViewHolder dvVH = (DoubleVideoViewHolder) holder;
                dvVH.bind(item);
                break;
            case 5:
                SmallPosterViewHolder posterVH = (SmallPosterViewHolder)holder;
                posterVH.bind(item);
                break;
        }
    }

    /** Columns a row of the given view type takes: headers (1), single videos (3) and small posters (5) the whole width. */
    public static int getSpanSize(int viewType, int spanCount) {
        return viewType == 1 || viewType == 3 || viewType == 5 ? spanCount : 1;
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size());
    }

    /**
     * Returns the {top, bottom} padding for a header row, which VideoHeaderHolder passes through
     * dipToPx. Bottom is 10 only when a next item exists and is type 2 or 4. Top is 15 right after
     * a single video, else 5. For example, with types [3, 1, 2] the header at index 1 gets {15,
     * 10}, and a header that is last in the list with a header before it gets {5, 0}.
     */
    private int[] getItemSpacing(int position) {
        int bottomSpacing = 0;
        int nextIndex = position + 1;
        if (nextIndex < items.size()) {
            int nextType = getItemViewType(nextIndex);
            if (nextType == 2 || nextType == 4) {
                bottomSpacing = 10;
            } else {
                bottomSpacing = 0;
            }
        }
        int topSpacing = 5;
        int prevIndex = position - 1;
        if (prevIndex >= 0 && getItemViewType(prevIndex) == 3) {
            topSpacing = 15;
        }
        return new int[]{topSpacing, bottomSpacing};
    }
}
