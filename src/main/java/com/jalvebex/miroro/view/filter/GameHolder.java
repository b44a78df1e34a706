/*
 * Shows one game entry as an icon, a title and a detail line. The detail line is built from a
 * string resource filled with the entry's live and viewer counts. Taps on the whole row go to the
 * listener with the last bound item.
 */
package com.jalvebex.miroro.view.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

class GameHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private OnItemClickListener<CategoryItem> listener;

    private FrescoThumbnailView icon;
    private TextView nameText;
    private TextView detailText;

    /**
     * Null until bind runs, so a tap before that is dropped.
     */
    private CategoryItem item;

    GameHolder(View itemView, OnItemClickListener<CategoryItem> listener)
    {
        super(itemView);

        this.listener = listener;

        icon = (FrescoThumbnailView) itemView.findViewById(R.id.game_icon);
        nameText = (TextView) itemView.findViewById(R.id.game_name);
        detailText = (TextView) itemView.findViewById(R.id.game_detail);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null && item != null)
        {
            listener.onItemClick(v, item);
        }
    }

    public void bind(CategoryItem item)
    {
        this.item = item;
        // The game icon comes from item.cover and is loaded square at the game icon size, with a
        // default header drawable as placeholder.
        icon.loadImage(item.cover, R.drawable.game_default_header_icon, FrescoConfig.IconSize.GAME,
                FrescoConfig.IconSize.GAME);
        nameText.setText(item.title);

        Spanny builder = new Spanny();
        // The resource string gets two formatted arguments in order: live count first, then viewer
        // count, each passed through NumberFormatUtil.
        builder.append(itemView.getContext().getString(R.string.search_game_zone_live,
                NumberFormatUtil.format(item.liveCount), NumberFormatUtil.format(item.viewerCount)));
        detailText.setText(builder);
    }
}
