/*
 * Adapter for a timeline of Channel items with two row kinds. Items whose stats carry a usable uid
 * get the full TimelineViewHolder, and all others get the TimelineAdViewHolder. getItemViewType
 * picks the kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder derives
 * the kind again for the position to cast the holder and bind the item. The listener and source
 * tag go to every holder.
 */
package com.jalvebex.miroro.view.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private List<Channel> items;
    private OnItemClickListener<Channel> listener;
    private String sourceTag;
    /**
     * Passed to TimelineViewHolder only; false hides its subscribe button.
     */
    private boolean showSubscribe;

    public TimelineAdapter(Context context, List<Channel> items,
                           OnItemClickListener<Channel> listener, String sourceTag,
                           boolean showSubscribe)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.sourceTag = sourceTag;
        this.showSubscribe = showSubscribe;
    }

    @Override
    public int getItemViewType(int position)
    {
        Channel item = items.get(position);
        // Type 1 needs non-null stats and a uid that is neither empty nor "-1"; for example,
        // missing stats or a uid of "-1" gives type 2. TimelineViewHolder.bind reads stats without
        // a null check, so this test is what keeps it safe to call.
        if (item.stats != null)
        {
        	  if(!StringUtils.isEmpty(item.stats.uid)  && !"-1".equals(item.stats.uid) ){
        		  return 1;
        	  }
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates with the adapter's context rather than the parent's.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType)
        {
            case 1:
            {
                View view = layoutInflater.inflate(R.layout.item_dynamics_list, parent, false);
                viewHolder = new TimelineViewHolder(view, listener, sourceTag, showSubscribe);
            }
            break;
            case 2:
            {
                View view = layoutInflater.inflate(R.layout.item_dynamics_list_ad, parent, false);
                viewHolder = new TimelineAdViewHolder(view, listener, sourceTag);
            }
            break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The type is derived from the item at this position, and each case casts to the holder
        // class that onCreateViewHolder builds for that type.
        int type = getItemViewType(position);
        Channel item = items.get(position);
        switch (type)
        {
            case 1:
            {
                TimelineViewHolder timelineViewHolder = (TimelineViewHolder) holder;
                timelineViewHolder.bind(item);
            }
            break;
            case 2:
            {
                TimelineAdViewHolder adViewHolder = (TimelineAdViewHolder) holder;
                adViewHolder.bind(item);
            }
            break;
        }

    }

    @Override
    public int getItemCount()
    {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }
}
