/*
 * Holds a timeline row for items that TimelineAdapter routes to view type 2, showing only the
 * formatted content, the tag attachment bar and the category bar. A click anywhere on the row
 * reports the last bound Channel to the listener.
 */
package com.jalvebex.miroro.view.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.presenter.dynamics.DynamicsPresenter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.widget.timeline.TimeLineBottomBar;
import com.jalvebex.miroro.widget.timeline.TimelineCategoryBar;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;

class TimelineAdViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener
{
    private Channel item;
    private OnItemClickListener<Channel> listener;
    private String sourceTag;
    private TextView contentView;
    private TimeLineBottomBar attachmentBar;
    private TimelineCategoryBar categoryBar;
    private int textWidth = 0;

    TimelineAdViewHolder(View view, OnItemClickListener<Channel> listener,
                         String sourceTag)
    {
        super(view);
        this.listener = listener;
        this.sourceTag = sourceTag;
        contentView = (TextView) view.findViewById(R.id.tv_content);
        attachmentBar = (TimeLineBottomBar) view.findViewById(R.id.rl_attachment);
        categoryBar = (TimelineCategoryBar) view.findViewById(R.id.timeline_category_bar);
        view.setOnClickListener(this);

        // The pixel value DeviceUtils returns for 11 in COMPLEX_UNIT_SP, truncated to int,
        // computed once per holder and passed to formatContent on every bind.
        textWidth = (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, view.getContext());
    }

    public void bind(Channel item)
    {
        this.item = item;
        Context context = contentView.getContext();
        // The length argument here is 0, while TimelineViewHolder passes its cached estimate.
        contentView.setText(LoginHelper.formatContent(context, item, 0, textWidth));
        contentView.setMovementMethod(MyLinkMovementMethod.getInstance());
        // Setting a movement method makes the view focusable, so focus is switched off afterwards
        // and row clicks keep working.
        contentView.setFocusable(false);
        attachmentBar.setItems(item.tags, sourceTag);
        categoryBar.showCategory(DynamicsPresenter.toCategory(item.owner));
    }

    @Override
    public void onClick(View v)
    {
        // Before the first bind, item is null and clicks are ignored.
        if (item != null)
        {
            if (listener != null)
                listener.onItemClick(v, item);
        }
    }
}
