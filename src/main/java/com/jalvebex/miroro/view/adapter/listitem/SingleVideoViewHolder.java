/*
 * Binds a ListItem into a full-width video row with a thumbnail, a time text, a title, and
 * popularity, comment, gift and creator labels. Each of those four labels is an inline icon, two
 * spaces, then text. The constructor caches the views and the context. bind records the item for
 * onClick, sets the top margin from the adapter position, and for each optional label either hides
 * it with GONE when its source field is empty or fills it and shows it. A row therefore collapses
 * the labels it has no data for.
 */
package com.jalvebex.miroro.view.adapter.listitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class SingleVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private ListItemClickListener<ListItem> clickListener;
    private ListItem currentItem;

    /**
     * Taken once from the item view. It is needed by dipToPx and by Spanny to load the inline
     * icons.
     */
    private Context context;
    private LinearLayout topLayout;
    private FrescoThumbnailView thumbView;
    private TextView timeText;
    private TextView titleText;
    private TextView onlineCountText;
    private TextView commentCountText;
    private TextView giftCountText;
    private TextView creatorText;

    public SingleVideoViewHolder(View itemView,ListItemClickListener<ListItem> listener) {
        super(itemView);
        clickListener = listener;
        context = itemView.getContext();
        topLayout = itemView.findViewById(R.id.ll_top);
        thumbView = itemView.findViewById(R.id.iv_video_thumb);
        timeText = itemView.findViewById(R.id.tv_time);
        titleText = itemView.findViewById(R.id.tv_video_title);
        onlineCountText = itemView.findViewById(R.id.tv_online_count);
        commentCountText = itemView.findViewById(R.id.tv_comment_count);
        giftCountText = itemView.findViewById(R.id.tv_gift_count);
        creatorText = itemView.findViewById(R.id.tv_creator);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null && currentItem != null){
            clickListener.onItemClick(v,currentItem);
        }
    }

    public void bind(ListItem item,int position){
        currentItem = item;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)topLayout.getLayoutParams();
        // The first row gets no top gap and every other row gets 10 dip: position 0 gives 0,
        // position 3 gives dipToPx(context, 10). Both branches set the margin because a recycled
        // holder may still carry the other value.
        if(position == 0){
            marginLayoutParams.setMargins(0,0,0,0);
        }else{
            marginLayoutParams.setMargins(0, AppUtils.dipToPx(context,10.0F) ,0,0);
        }

        thumbView.loadImage(item.cover, KasUtil.getThumbnailUrl(item.cover),R.drawable.default_color_bg);
        if(KasUtil.isEmpty(currentItem.time)){
            timeText.setVisibility(View.GONE);
        }else{
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(currentItem.time);
        }

        // The title has no empty check, so a null or empty title leaves the label visible but
        // blank.
        titleText.setText(currentItem.title);

        //人气
        if(KasUtil.isEmpty(currentItem.onlineCount)){
            onlineCountText.setVisibility(View.GONE);
        }else{
            Spanny onlineSpanny = new Spanny();
            // The count goes through KasUtil.formatCount before display. The same icon, two spaces
            // and count pattern repeats for comments and gifts below.
            onlineSpanny.appendIntrinsicDrawable(context, R.drawable.videolist_play_icon).append("  ").append(KasUtil.formatCount(currentItem.onlineCount));
            onlineCountText.setVisibility(View.VISIBLE);
            onlineCountText.setText(onlineSpanny);
        }

        //评论
        if(KasUtil.isEmpty(currentItem.commentCount)){
            commentCountText.setVisibility(View.GONE);
        }else{
            Spanny commentSpanny = new Spanny();
            commentSpanny.appendIntrinsicDrawable(context,R.drawable.videolist_message_icon).append("  ").append(KasUtil.formatCount(currentItem.commentCount));
            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText(commentSpanny);
        }

        //礼物
        if(KasUtil.isEmpty(currentItem.giftCount)){
            giftCountText.setVisibility(View.GONE);
        }else{
            Spanny giftSpanny = new Spanny();
            giftSpanny.appendIntrinsicDrawable(context,R.drawable.videolist_gift_icon).append("  ").append(KasUtil.formatCount(currentItem.giftCount));
            giftCountText.setVisibility(View.VISIBLE);
            giftCountText.setText(giftSpanny);
        }

        //用户名
        if(KasUtil.isEmpty(currentItem.nickname)){
            creatorText.setVisibility(View.GONE);
        }else{
            // The small male badge is the default, and only the exact value "female" switches it,
            // so a missing gender shows the male badge.
            int genderResId = R.drawable.user_man_small;
            if("female".equals(currentItem.gender)){
                genderResId = R.drawable.user_female_small;
            }
            Spanny spanny = new Spanny();
            spanny.appendIntrinsicDrawable(context,genderResId).append("  ").append(currentItem.nickname);
            creatorText.setVisibility(View.VISIBLE);
            creatorText.setText(spanny);
        }
    }
}
