/*
 * Binds a section header row with a cover icon, a title, an optional "more" label, and vertical
 * padding chosen by the adapter. The item's target decides whether the row reacts to taps: an
 * empty target hides the label and turns clicking off, so onClick only runs for headers that have
 * one.
 */
package com.jalvebex.miroro.view.adapter.listitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class VideoHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private ListItemClickListener<ListItem> clickListener;
    private ListItem currentItem;
    private TextView moreText;
    private FrescoThumbnailView imageView;
    private TextView titleText;

    private View rootView;
    public VideoHeaderHolder(View itemView,ListItemClickListener<ListItem> listener) {
        super(itemView);
        clickListener = listener;
        rootView = itemView;
        moreText = itemView.findViewById(R.id.tv_more);
        imageView = itemView.findViewById(R.id.iv_image);
        titleText = itemView.findViewById(R.id.tv_title);
        itemView.setOnClickListener(this);
    }

    public void bind(ListItem item, int[] spacings){
        currentItem = item;
        imageView.loadImage(item.cover, KasUtil.getThumbnailUrl(item.cover),R.drawable.listitem_header_default_icon);
        titleText.setText(item.title);

        if(KasUtil.isEmpty(item.target)){
            moreText.setVisibility(View.GONE);
            // This must be set on every bind because setOnClickListener in the constructor made
            // the view clickable, and a recycled row may still carry the previous item's setting.
            itemView.setClickable(false);
        }else{
            moreText.setVisibility(View.VISIBLE);
            itemView.setClickable(true);
        }

        Context context = rootView.getContext();
        // spacings is {top, bottom} from the adapter's getItemSpacing, converted through dipToPx.
        // Left and right padding are always set to 0.
        rootView.setPadding(0, AppUtils.dipToPx(context,spacings[0]),0,AppUtils.dipToPx(context,spacings[1]));
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null && currentItem != null){
            clickListener.onItemClick(v,currentItem);
        }
    }
}
