/*
 * Shows a horizontal list of recommended entries inside one row. The constructor sets up a
 * horizontal LinearLayoutManager and a RecyclerAdapter over the holder's own items list. Each tap
 * opens the tapped entry with tracking parameters for the given source view and position "3". bind
 * replaces the list's contents in place and notifies the adapter, so the adapter and the click
 * handler read the same list instance.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.prefs.LoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConfig;

class RecommendHolder extends RecyclerView.ViewHolder
{
    private RecyclerView recyclerView;
    /**
     * The adapter is built over this list, and bind mutates it instead of reassigning it, so the
     * adapter keeps seeing the current data.
     */
    private List<CategoryItem> items = new ArrayList<>();
    private RecyclerAdapter<CategoryItem> adapter;

    private JSONObject trackParams;
    private Context context;

    RecommendHolder(View itemView, String fromView)
    {
        super(itemView);

        context = itemView.getContext();
        trackParams = LoginHelper.buildJson("_fromView", fromView,
                "_fromPos", "3");

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new RecyclerAdapter<CategoryItem>(items, R.layout.item_individual_holer_item, new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Positions outside the current list, such as a stale index after a rebind, are
                // ignored.
                if (position >= 0 && position < items.size())
                {
                    CategoryItem item = items.get(position);
                    LoginHelper.openItem(context, item, trackParams);
                }
            }
        })
        {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder holder, CategoryItem item)
            {
                // The cover falls back to the male placeholder unless gender is exactly "female".
                int resId = R.drawable.default_user_icon;
                if ("female".equals(item.gender))
                {
                    resId = R.drawable.default_user_icon_f;
                }
                holder.setImage(R.id.iv_image, item.cover, resId, FrescoConfig.ImageScale.MEDIUM,
                        FrescoConfig.ImageScale.MEDIUM)
                        .setText(R.id.tv_name, item.title);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    public void bind(Packet item)
    {
        // Clearing and then calling addAll keeps the same list object that the adapter and the
        // click handler hold.
        items.clear();
        items.addAll(item.items);
        adapter.notifyDataSetChanged();
    }
}
