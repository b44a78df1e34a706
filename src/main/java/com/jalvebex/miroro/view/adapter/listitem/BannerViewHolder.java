/*
 * Binds a banner panel item into a PostView and keeps each item's current page in the adapter's
 * bannerIndexMap, so a rebound row passes its stored page back to PostView. A tap on an entry
 * opens that ListItem with the source view name. PostView reports page changes through
 * setCurrentIndex. There, the adapter's full-refresh and item-refresh flags decide whether the
 * page is recorded or the map is reset.
 */
package com.jalvebex.miroro.view.adapter.listitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.post.PostView;

import tv.miroro.zues.utils.KasLog;

class BannerViewHolder extends RecyclerView.ViewHolder implements PostView.onDetachListener {
    private Context context;
    private static final String TAG = "BannerViewHolder";
    private PostView postView;
    private PannelItemAdapter adapter;
    private String fromView;

    BannerViewHolder(View itemView, String fromView, PannelItemAdapter adapter) {
        super(itemView);
        context = itemView.getContext();
        postView = (PostView) itemView.findViewById(R.id.pv_banner);
        postView.setDetachListener(this);
        this.adapter = adapter;
        this.fromView = fromView;
    }

    public void bindView(PannelItem data) {
        // -1 is passed when there is no adapter or no page stored for this item.
        int pos = -1;
        if (adapter != null && adapter.bannerIndexMap.get(data) != null) {
            pos = adapter.bannerIndexMap.get(data);
        }

        KasLog.debug("BannerViewHolder", "bindView: " + pos);
        // The click callback ignores its position argument and always reports _fromPos as "1".
        postView.setShowData(data, null, (um, position, obj) -> {
            ListItem li = (ListItem) obj;
            if (li != null)
                KasUtil.onItemClick(context, li, KasUtil.buildExtraInfo("_fromView", fromView, "_fromPos",
                        "1"));
        }, pos, fromView);
    }

    @Override
    public void setCurrentIndex(PannelItem key, int index) {
        KasLog.debug("BannerViewHolder", "setCurrentIndex: " + index);
        if (adapter != null && adapter.bannerIndexMap != null) {
            if (!adapter.isFullRefresh() && !adapter.isItemRefresh()) {
                adapter.bannerIndexMap.put(key, index);
            }
            if (adapter.isFullRefresh()) {
                // 全量刷新时清空所有记录的位置
                adapter.bannerIndexMap.clear();
                adapter.setFullRefresh(false);
            }

            if (adapter.isItemRefresh()) {
                adapter.setItemRefresh(false);
            }
        }
    }
}
