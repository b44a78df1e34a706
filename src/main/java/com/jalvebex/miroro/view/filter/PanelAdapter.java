/*
 * Flattens a list of Packet groups into one mixed row list of Packet and CategoryItem objects for
 * a RecyclerView, then creates and binds a holder for each row. setItems and setItemsAndFlag clear
 * the rows and call flattenItems. getItemViewType picks the row kind from the object's class, a
 * "HEADER" marker on a Packet, or the type of a packet's first item. onBindViewHolder computes the
 * view type again and casts the holder to match, so onCreateViewHolder and onBindViewHolder must
 * use the same numbers. Header and small-poster rows get spacing worked out from their neighbours
 * and from showTopMargin.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class PanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = "PannelItemAdapter";

    /**
     * Holds Packet rows (headers, banners, filters, whole-group rows) next to CategoryItem rows;
     * getItemViewType tells them apart with instanceof.
     */
    private List<Object> items = new ArrayList<>();
    private OnItemClickListener<Packet> headerClickListener;
    private OnItemClickListener<CategoryItem> itemClickListener;

    /**
     * Controls whether the row at position 0 gets extra top spacing in getSpacing and
     * getSpacingPair; setItems puts it back to true.
     */
    private boolean showTopMargin = true;
    private JSONObject trackParams;
    private JSONObject trackParamsArray;
    private String fromView;

    public PanelAdapter(String fromView,
                        OnItemClickListener<Packet> headerListener,
                        OnItemClickListener<CategoryItem> itemListener) {
        this.fromView = fromView;

        // The tracking JSON is built only for a non-empty fromView, so both tracking fields stay
        // null when fromView is empty.
        if (!StringUtils.isEmpty(fromView)) {
            trackParams = LoginHelper.buildJson("_fromView", fromView, "_fromPos", "3");
            trackParamsArray = LoginHelper.buildJson(new Object[]{"_fromView", fromView});
        }

        this.headerClickListener = headerListener;
        this.itemClickListener = itemListener;
    }

    /**
     * Does the same setup as the first constructor, then flattens the given packets straight away;
     * the row list starts empty, so nothing needs clearing first.
     */
    public PanelAdapter(String fromView, List<Packet> items,
                        OnItemClickListener<Packet> headerListener,
                        OnItemClickListener<CategoryItem> itemListener) {
        this.fromView = fromView;

        if (!StringUtils.isEmpty(fromView)) {
            trackParams = LoginHelper.buildJson("_fromView", fromView, "_fromPos", "3");
            trackParamsArray = LoginHelper.buildJson(new Object[]{"_fromView", fromView});
        }

        this.headerClickListener = headerListener;
        this.itemClickListener = itemListener;

        flattenItems(items);
    }

    /**
     * Replaces every row and restores the default first-row spacing. No change notification is
     * sent here, so the caller refreshes the RecyclerView after this call.
     */
    public void setItems(List<Packet> items) {
        this.items.clear();
        flattenItems(items);
        showTopMargin = true;
    }

    /**
     * Works like setItems, but lets the caller turn off the extra top spacing of the first row.
     */
    public void setItemsAndFlag(List<Packet> items, boolean showTopMargin) {
        this.items.clear();
        flattenItems(items);
        this.showTopMargin = showTopMargin;
    }

    /**
     * Appends rows and never clears them, so callers clear first. A packet with no items is
     * skipped, because getItemViewType later reads items.get(0). The first item's type decides how
     * the whole packet is laid out. Example: a packet with a non-empty body and version and three
     * items of type "1" becomes one header row plus three CategoryItem rows, four rows in all;
     * with an empty body it gives only the three item rows.
     */
    public void flattenItems(List<Packet> list) {
        // An empty list adds nothing and leaves the current rows as they are.
        if (StringUtils.isEmpty(list))
            return;

        for(Packet packet : list) {
            if (StringUtils.isEmpty(packet.items))
                continue;
            String type = packet.items.get(0).type;
            // Setting type to null makes sure a packet that was marked "HEADER" by an earlier
            // flatten of the same objects is routed by its first item again, not drawn as a
            // header.
            if ("4".equals(type) || "8".equals(type)) {
                packet.type = null; // banner and filter packets are added without a header
                items.add(packet);
            } else if ("13".equals(type)) {
                if (!StringUtils.isEmpty(packet.body) &&
                        !StringUtils.isEmpty(packet.version)) {
                    Packet headerP = packet.copy();
                    headerP.type = "HEADER";
                    items.add(headerP);
                }
                packet.type = null;
                items.add(packet);
            } else if("12".equals(type)) {
                items.add(packet);
            } else {
                if (!StringUtils.isEmpty(packet.body) &&
                        !StringUtils.isEmpty(packet.version)) {
                    packet.type = "HEADER";
                    items.add(packet);
                }
                items.addAll(packet.items);
            }
        }
    }

    /**
     * Packet rows map to 1 for a header, or, by first item type, to 2, 3, 4 or 8, with 11
     * otherwise. CategoryItem rows map by their own type. Unknown types, and any other object,
     * fall back to 11.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);

        int viewType = 11;
        if (object instanceof Packet) {
            Packet packet = (Packet) object;
            if ("HEADER".equals(packet.type)) {
                viewType = 1;
            } else {
                // This is safe only because flattenItems never adds a non-header packet whose item
                // list is empty.
                String type = packet.items.get(0).type;
                if ("4".equals(type)) {
                    viewType = 2;
                } else if ("8".equals(type)) {
                    viewType = 3;
                } else if ("13".equals(type)) {
                    viewType = 4;
                } else if ("12".equals(type)) {
                    viewType = 8;
                } else {
                    viewType = 11;
                }
            }
        } else if (object instanceof CategoryItem) {
            CategoryItem item = (CategoryItem) object;
            if ("5".equals(item.type)) { // 精选视频专用
                viewType = 13;
            } else if ("11".equals(item.type)) { // 1v2视频
                viewType = 12;
            } else if ("3".equals(item.type)) { // 达播
                viewType = 16;
            } else if ("1".equals(item.type)) { // 看播
                viewType = 11;
            } else if ("6".equals(item.type)) { // 当前热播
                viewType = 14;
            } else if ("10".equals(item.type)) { // 普通活动
                viewType = 15;
            } else if ("7".equals(item.type)) { // 游戏区
                viewType = 17;
            } else {
                viewType = 11;
            }
        }
        return viewType;
    }

    /**
     * Each view type inflates its own layout without attaching it, because the RecyclerView
     * attaches the view itself. The header holder gets the header listener. Banner, filter and
     * individual holders get fromView. Types 11 to 17 get the item listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 1: { // header
                View view = inflater.inflate(R.layout.item_listitem_header, parent, false);
                viewHolder = new MoreHolder(view, headerClickListener);
                break;
            }
            case 2: { // banner
                View view = inflater.inflate(R.layout.item_listitem_banner, parent, false);
                viewHolder = new BannerHolder(view, fromView);
                break;
            }
            case 3: { // filter
                View view = inflater.inflate(R.layout.item_listitem_filter_with_anim, parent, false);
                viewHolder = new FilterHolder(view, true, fromView);
                break;
            }
            case 4: { // individual
                View view = inflater.inflate(R.layout.item_listitem_individual, parent, false);
                viewHolder = new RecommendHolder(view, fromView);
                break;
            }
            case 8: {// game state
                View view = inflater.inflate(R.layout.item_listitem_game_information, parent, false);
                viewHolder = new NoticeHolder(view);
                break;
            }
            case 11: { // 看播
                View view = inflater.inflate(R.layout.item_listitem_double_room, parent, false);
                viewHolder = new ChannelCardHolder(view, itemClickListener);
                break;
            }
            case 12: { // 视频
                View view = inflater.inflate(R.layout.item_listitem_double_video, parent, false);
                viewHolder = new VideoCardHolder(view, itemClickListener);
                break;
            }
            case 13: { // 精选视频专用
                View view = inflater.inflate(R.layout.item_listitem_single_video, parent, false);
                viewHolder = new SingleVideoHolder(view, itemClickListener);
                break;
            }
            case 14: { // 当前热播
                View view = inflater.inflate(R.layout.item_listitem_big_poster, parent, false);
                viewHolder = new LiveCardHolder(view, itemClickListener);
                break;
            }
            case 15: { // 普通活动
                View view = inflater.inflate(R.layout.item_listitem_small_poster, parent, false);
                viewHolder = new SmallPosterHolder(view, itemClickListener);
                break;
            }
            case 16: { // 达播
                View view = inflater.inflate(R.layout.item_listitem_anchor, parent, false);
                viewHolder = new UserHolder(view, itemClickListener);
                break;
            }
            case 17: { // 游戏区
                View view = inflater.inflate(R.layout.item_listitem_game_zone, parent, false);
                viewHolder = new GameHolder(view, itemClickListener);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is worked out again from the row, so it must match the type the holder was
        // created for, or the cast below fails.
        int viewType = getItemViewType(position);
        Object object = items.get(position);
        if (object instanceof Packet) {
            Packet packet = (Packet) object;
            switch (viewType) {
                case 1: { // header
                    MoreHolder moreHolder = (MoreHolder) holder;
                    // A header's spacing depends on the rows before and after it, so it is
                    // computed on every bind.
                    int[] paddingArray = getSpacingPair(position);
                    moreHolder.bind(packet, paddingArray);
                    break;
                }
                case 2: { // banner
                    BannerHolder bHolder = (BannerHolder) holder;
                    bHolder.bind(packet);
                    break;
                }
                case 3: { // filter
                    FilterHolder fHolder = (FilterHolder) holder;
                    fHolder.bindView(packet);
                    break;
                }
                case 4: { // individual
                    RecommendHolder rHolder = (RecommendHolder) holder;
                    rHolder.bind(packet);
                    break;
                }
                case 8: {// game state
                    NoticeHolder nHloder = (NoticeHolder)holder;
                    nHloder.bind(packet);
                    break;
                }
            }
        } else if (object instanceof CategoryItem) {
            CategoryItem item = (CategoryItem) object;
            switch (viewType) {
                case 11: {
                    ChannelCardHolder cardHolder = (ChannelCardHolder) holder;
                    cardHolder.bind(item);
                    break;
                }
                case 12: {
                    VideoCardHolder videoHolder = (VideoCardHolder) holder;
                    videoHolder.bind(item);
                    break;
                }
                case 13: {
                    SingleVideoHolder svHolder = (SingleVideoHolder) holder;
                    svHolder.bind(item, position);
                    break;
                }
                case 14: {
                    LiveCardHolder liveHolder = (LiveCardHolder) holder;
                    liveHolder.bind(item);
                    break;
                }
                case 15: {
                    SmallPosterHolder spHolder = (SmallPosterHolder) holder;
                    // A small poster here takes only a top value from getSpacing; its bottom
                    // padding is fixed inside the holder.
                    int[] paddingArray = getSpacing(position);
                    spHolder.bindWithPadding(item, paddingArray);
                    break;
                }
                case 16: {
                    UserHolder uHolder = (UserHolder) holder;
                    uHolder.bind(item);
                    break;
                }
                case 17 : {
                    GameHolder gameHolder = (GameHolder) holder;
                    gameHolder.bind(item);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 获取指定的索引位置的上下间距
     *
     * @param position 指定索引
     * @return int数组，int[0]为topPadding，int[1]为bottomPadding
     */
    private int[] getSpacing(int position) {
        // Only position 0 can get 10 (and only when showTopMargin is set); every later row gets 0.
        // Example: with showTopMargin true, position 0 gives {10, 0} and position 3 gives {0, 0}.
        int tp = showTopMargin ? 10 : 0;
        int prePos = position - 1;
        if (prePos >= 0) {
            tp = 0;
        }
        int[] spacing = new int[]{tp, 0};

        return spacing;
    }

    /**
     * Bottom is 10, or 0 when this is the last row or the next row is type 13, 16 or 17. Top is 5,
     * raised to 15 after a type 13, 16 or 17 row, or at position 0 when showTopMargin is set.
     * Example: a header at 4 with a type 16 row at 3 and a type 11 row at 5 gives {15, 10}; a
     * header at 0 with showTopMargin false and a type 13 row at 1 gives {5, 0}.
     */
    private int[] getSpacingPair(int position) {
        int nextPos = position + 1;
        int bp = 10;

        if (nextPos < items.size()) {
            int nextViewType = getItemViewType(nextPos);
            if (nextViewType == 13 || nextViewType == 16 || nextViewType == 17)
                bp = 0;
        } else
            bp = 0;

        int tp = 5;
        int prePos = position - 1;
        if (prePos >= 0) {
            int preViewType = getItemViewType(prePos);
            if (preViewType == 13 || preViewType == 16 || preViewType == 17)
                tp = 15;
        } else if (showTopMargin)
            tp = 15;

        int[] spacing = new int[]{tp, bp};
        return spacing;
    }
}
