/*
 * Binds each message entry to a row: the creator's avatar, gender icon, name and formatted time,
 * the text content, and an optional thumbnail with an overlay for video entries. Clicks on the
 * avatar and name go to the listener given to the constructor.
 */
package com.jalvebex.miroro.view.fragment.messagecenter.Favor;

import android.text.TextUtils;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.MessageReplyResponse;
import com.jalvebex.miroro.view.UiCommons;

import tv.miroro.zues.widget.emoji.view.EmojiTextView;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

public class FavorAdapter extends RecyclerAdapter<MessageReplyResponse.MessageReplyBean> {

    /**
     * layoutId is the row layout; the listener receives clicks from the views registered in
     * bindItemAt.
     */
    public FavorAdapter(int layoutId, OnItemClickListener itemClickListener) {
        super(layoutId, itemClickListener);
    }

    @Override
    public void bindItem(ViewHolder holder, MessageReplyResponse.MessageReplyBean data) {

    }

    @Override
    public void bindItemAt(ViewHolder holder, MessageReplyResponse.MessageReplyBean data, int position) {
        // Rows whose data or creator is null are skipped entirely.
        if (data != null && data.creator != null) {
            // Any gender other than "female", null included, gets the male icon.
            holder.setImageResource(R.id.iv_sex, "female".equals(data.creator.gender) ? R.drawable.user_female_big : R.drawable
                    .user_man_big);

            // Registering the avatar and name as clickable is what lets the activity's listener
            // see those two view ids.
            holder.setImageUrl(R.id.ftv_avatar, data.creator.avatar, UiCommons.getDefaultAvatarRes(), Resize.avatar.size, Resize
                    .avatar.size).setClickableViews(new int[]{R.id.ftv_avatar, R.id.tv_name});

            //nickName
            holder.setText(R.id.tv_name, data.creator.nickname);

            // created time
            holder.setText(R.id.tv_time, FormatUtils.formatTime(data.createdTime));

            EmojiTextView contentView = (EmojiTextView) holder.getView(R.id.tv_time_line_content);
            contentView.setEmojiText(data.meta != null ? data.meta.timelineContent : "");

            // Recycled rows may still show the mask, so it is hidden first. It reappears only when
            // an entry has both a thumbnail and a video id.
            holder.setVisible(false, R.id.fl_mask);

            // The thumbnail view is hidden when meta or its thumbnail URL is missing.
            if (data.meta == null || TextUtils.isEmpty(data.meta.timelineThumbnail)) {
                holder.setVisible(false, R.id.ftv_info);
            } else {
                holder.setVisible(true, R.id.ftv_info);
                FrescoThumbnailView thumbnailView = (FrescoThumbnailView) holder.getView(R.id.ftv_info);
                UiCommons.loadImage(thumbnailView, data.meta.timelineThumbnail, Resize.icon.size, Resize.icon
                        .size);

                if (!TextUtils.isEmpty(data.meta.videoId)) {
                    // 是视频类型的动态
                    holder.setVisible(true, R.id.fl_mask);
                }

            }

        }
    }

}
