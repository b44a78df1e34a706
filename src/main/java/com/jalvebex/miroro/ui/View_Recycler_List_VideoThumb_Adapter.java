/*
 * Binds a RecyclerView of video thumbnail cards whose data comes from the DBManager_List singleton
 * by position, not from the adapter itself. getItemCount returns whatever count setCount stored,
 * so the caller must keep that count in step with the nodes DBManager_List holds. Each bind fills
 * a VideoThumbViewHolder's thumbnail, title and optional counters, hiding each row element whose
 * value is missing, and tags the content view with its ListItem. One shared
 * VideoThumbClickListener, created in the constructor, reads that tag on tap to open the item.
 */
package com.jalvebex.miroro.ui;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class View_Recycler_List_VideoThumb_Adapter extends
        View_Base_Recycler_Adapter {
    /**
     * One listener shared by every card; it finds the item through the view tag set in bindItem
     * rather than through the adapter position.
     */
    private View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a VideoThumbViewHolder whatever the
        // view type.
        bindVideoThumbViewHolder((VideoThumbViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoThumbViewHolder(parent, viewType);
    }

    public VideoThumbViewHolder createVideoThumbViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout parameters in the item XML are not
        // resolved against the RecyclerView.
        View view = inflater.inflate(R.layout.view_recycler_list_video_item, null);
        return new VideoThumbViewHolder(view);
    }

    public void bindVideoThumbViewHolder(VideoThumbViewHolder holder, int position) {
        bindItemAt(position, holder);
    }

    /**
     * Inner class so bindViews can reach the adapter's context for the padding dimensions.
     */
    class VideoThumbViewHolder extends RecyclerView.ViewHolder {
        public FrescoThumbnailView thumb;
        public TextView title;
        public TextView messageCount;
        public TextView giftCount;
        public TextView onlineCount;
        public TextView timeView;
        public TextView userName;
        public LinearLayout content;

        public VideoThumbViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        public void bindViews(View itemView) {
            thumb = (FrescoThumbnailView)itemView.findViewById(R.id.game_item_thumb);
            title = (TextView)itemView.findViewById(R.id.game_item_title);
            giftCount = (TextView)itemView.findViewById(R.id.game_item_gift_count);
            onlineCount = (TextView)itemView.findViewById(R.id.game_item_online_count);
            messageCount = (TextView)itemView.findViewById(R.id.game_item_message_count);
            userName = (TextView)itemView.findViewById(R.id.game_creattime);
            timeView = (TextView)itemView.findViewById(R.id.ivTime);
            content = (LinearLayout)itemView.findViewById(R.id.ll_content);
            // Content padding is set in code: horizontal grid spacing on left and right, vertical
            // spacing on top, and nothing at the bottom.
            int spac = context.getResources().getDimensionPixelOffset(R.dimen.subc_gird_h_def);
            int spac_v = context.getResources().getDimensionPixelOffset(R.dimen.c_page_spac_v_10);
            content.setPadding(spac, spac_v, spac, 0);
        }
    }

    protected void bindItemAt(int pos, VideoThumbViewHolder holder) {
        // Items come from the shared DBManager_List by position; a null node is handled by
        // bindItem hiding the content view.
        ListItem item = ((DBManager_List)DBManager_List.getInstance()).getNode(pos);
        // Skips binding when the gift counter view was not found in the layout, leaving the
        // recycled card as it was.
        if (holder.giftCount != null) {
            bindItem(item, holder.content, holder.thumb, holder.title, holder.giftCount, holder.onlineCount,
                    holder.messageCount, holder.userName, holder.timeView);
        }
    }

    /**
     * Each optional field follows the same rule: non-empty shows the view with its text and a left
     * icon, null or empty sets it GONE, so a recycled holder does not show the previous item's
     * value.
     */
    private void bindItem(ListItem item, View contentView, FrescoThumbnailView image, final TextView title,
                          TextView giftCount, TextView OnLineCount, TextView msgCount, TextView userName, TextView timeTextView) {
        if (item != null) {
            contentView.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            final String thumb = item.cover;
            // Both the cover URL and KasUtil's thumbnail URL for it are handed to the image view,
            // together with default_color_bg.
            image.loadImage(thumb, KasUtil.getThumbnailUrl(thumb), R.drawable.default_color_bg);
            title.setText(item.name);
            //观看人数
            if (item.onlineCount != null && item.onlineCount.length() > 0) {
                OnLineCount.setVisibility(View.VISIBLE);
                // Counts arrive as strings and are shown through KasUtil.formatCount.
                OnLineCount.setText(KasUtil.formatCount(item.onlineCount));
                OnLineCount.setCompoundDrawablePadding(6);
                //设置左侧图标
                Drawable drawable =
                        context.getResources().getDrawable(R.drawable.videolist_play_icon);
                OnLineCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                OnLineCount.setVisibility(View.GONE);
            }
            //消息数
            if (item.messageCount != null && item.messageCount.length() > 0) {
                msgCount.setVisibility(View.VISIBLE);
                msgCount.setText(KasUtil.formatCount(item.messageCount));
                msgCount.setCompoundDrawablePadding(6);
                //设置左侧图标
                Drawable drawable =
                        context.getResources().getDrawable(R.drawable.videolist_message_icon);
                msgCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                msgCount.setVisibility(View.GONE);
            }
            //礼物数
            if (item.giftCount != null && item.giftCount.length() > 0) {
                giftCount.setVisibility(View.VISIBLE);
                giftCount.setText(KasUtil.formatCount(item.giftCount));
                giftCount.setCompoundDrawablePadding(6);
                //设置左侧图标
                Drawable drawable =
                        context.getResources().getDrawable(R.drawable.videolist_gift_icon);
                giftCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                giftCount.setVisibility(View.GONE);
            }
            //用户昵称
            if (item.creator != null && item.creator.length() > 0) {
                userName.setVisibility(View.VISIBLE);
                userName.setText(item.creator);
                userName.setCompoundDrawablePadding(6);
                //设置左侧图标

                if ((item.gender != null) && (item.gender.equals("female"))) {
                    Drawable drawable =
                            context.getResources().getDrawable(R.drawable.user_female_small);
                    userName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    Drawable drawable =
                            context.getResources().getDrawable(R.drawable.user_man_small);
                    userName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            } else {
                userName.setVisibility(View.GONE);
            }
            //时间
            if (!TextUtils.isEmpty(item.timeText)) {
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(item.timeText);
            } else {
                timeTextView.setVisibility(View.GONE);
            }
            if (item != null) {
                // Listener and tag are set on every bind because holders are recycled; the tag is
                // what VideoThumbClickListener reads.
                contentView.setOnClickListener(clickListener);
                contentView.setTag(item);
            }
        } else {
            // With no item only the content container is hidden; its children keep whatever state
            // the last bind gave them.
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCount(int count) {
        // Only stores the count; nothing here notifies the RecyclerView, so the caller must
        // refresh the list itself.
        this.count = count;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    protected View_Recycler_List_VideoThumb_Adapter() {
        // The base receives null; the click listener is wired here so every bound card shares it.
        super(null);
        VideoThumbClickListener listener = new VideoThumbClickListener();
        listener.adapter = this;
        clickListener = listener;
    }
}
