/*
 * Binds one timeline post into a RecyclerView row: creator avatar, avatar frame, gender and
 * nickname, time, text, share and comment labels, like state, and an attachment bar. The
 * constructor finds the views, sends clicks on seven child views and the row to one handler, and
 * fills static sizes shared by all holders. bindTimeLine stores the item, so onClick reports
 * nothing until the first bind. Post text is cut to a character limit estimated once from the
 * content view's paint. The VideoBarPlay playback methods other than setVideoBarCallback are
 * passed on to the attachment bar.
 */
package com.jalvebex.miroro.view.adapter.dynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.UiCommons;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.widget.thumbup.ThumbUpView;
import com.jalvebex.miroro.widget.timeline.TimeLineBottomBar;
import com.jalvebex.miroro.widget.timeline.VideoBar;

import org.json.JSONObject;

import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;
import android.widget.TextView;

/**
 * 正常动态展示
 */
public class DynamicsNormalHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        VideoBarPlay {
    /**
     * base param
     */
    private ListItemClickListener<TimeLine> clickListener;
    /**
     * Set by bindTimeLine and handed to the click listener. While it is null, onClick does
     * nothing.
     */
    private TimeLine timeLine;
    /**
     * Optional JSON text. bindTimeLine parses it and adds the creator uid before giving it to the
     * bottom bar.
     */
    private String extraInfo;
    private boolean isCompact;

    /**
     * 头像
     */
    private FrescoThumbnailView avatarView;
    /**
     * 头像框
     */
    private FrescoThumbnailView avatarFrameView;
    /**
     * 性别
     */
    private ImageView genderIcon;
    /**
     * 昵称
     */
    private TextView nicknameView;
    /**
     * 时间
     */
    private TextView timeView;
    /**
     * 文字内容
     */
    private TextView contentView;
    /**
     * 附件栏
     */
    private TimeLineBottomBar bottomBar;

    /**
     * 分享view
     */
    private TextView shareView;
    /**
     * 评论view
     */
    private TextView commentView;
    /**
     * 点赞view
     */
    private ThumbUpView thumbUpView;

    /**
     * contentView可用的宽度
     */
    private static int contentWidth;
    /**
     * 估算内容展示字数
     */
    private static int textLimit = 0;
    /**
     * textSize is 11sp in pixels. Like contentWidth and textLimit it is static: the first holder
     * that finds it at zero computes it, and every later instance reuses it.
     */
    private static int textSize = 0;

    public DynamicsNormalHolder(View itemView, ListItemClickListener<TimeLine> listener, String extraInfo, boolean isCompact) {
        super(itemView);
        this.clickListener = listener;
        this.extraInfo = extraInfo;
        this.isCompact = isCompact;

        avatarView = itemView.findViewById(R.id.iv_avatar);
        avatarFrameView = itemView.findViewById(R.id.iv_avatar_decoration);
        genderIcon = itemView.findViewById(R.id.iv_gender);
        nicknameView = itemView.findViewById(R.id.tv_nickname);
        timeView = itemView.findViewById(R.id.tv_time);
        contentView = itemView.findViewById(R.id.tv_content);
        bottomBar = itemView.findViewById(R.id.rl_attachment);

        shareView = itemView.findViewById(R.id.tv_share);
        commentView = itemView.findViewById(R.id.tv_comment);
        thumbUpView = itemView.findViewById(R.id.tv_like);

        shareView.setOnClickListener(this);
        thumbUpView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        contentView.setOnClickListener(this);

        // Screen width minus 10dp on each side. For example, a 1080 px screen at density 3 gives
        // 1080 - 30 * 2 = 1020 px.
        if (contentWidth == 0) {
            Context ctx = itemView.getContext();
            contentWidth = AppUtils.getScreenSize(itemView.getContext()).x - AppUtils.dp2px
                    (ctx, 10) * 2;
        }
        if (textSize == 0) {
            textSize = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, itemView.getContext());
        }
    }

    /**
     * Holders are reused, so each branch also resets its view when the item lacks that field: the
     * frame is hidden, gender and nickname are cleared, the time is blank and the content is gone.
     */
    public void bindTimeLine(TimeLine item) {
        this.timeLine = item;
        Context ctx = itemView.getContext();


        Resize resize = Resize.avatar;
        if (null != item.mCreator) {
            avatarView.loadImage(item.mCreator.mAvatar, UiCommons.getAvatarPlaceholder(item.mCreator.mGender), resize.size, resize
                    .size);
        }

        // 头像框
        if (null == item.mCreator || Utils.isEmpty(item.mCreator.mAvatarFrame)) {
            avatarFrameView.setVisibility(View.GONE);
        } else {
            avatarFrameView.setVisibility(View.VISIBLE);
            avatarFrameView.setAnimated(true);
            avatarFrameView.loadImage(item.mCreator.mAvatarFrame, 0);
        }

        if (null != item.mCreator) {
            genderIcon.setImageResource(Res.getGenderIcon(item.mCreator.mGender));
            nicknameView.setText(item.mCreator.mNickName);
        } else {
            genderIcon.setImageDrawable(null);
            nicknameView.setText("");
        }
        if (item.mCreatTime != 0) {
            timeView.setText(FormatUtils.formatTime(item.mCreatTime));
        } else {
            timeView.setText("");
        }
        if (!Utils.isEmpty(item.mContent)) {
            contentView.setVisibility(View.VISIBLE);
            // setMovementMethod can make the TextView focusable, so focus is switched off again
            // right after it. Link spans in the built text stay tappable.
            contentView.setMovementMethod(MyLinkMovementMethod.getInstance());
            contentView.setFocusable(false);
            // Estimated on the first bind that has text, because the estimate needs the content
            // view's paint. After that the static value serves all rows.
            if (textLimit <= 0) {
                textLimit = estimateCharLimit(contentView);
            }
            contentView.setText(KasUtil.buildTimeLineContent(ctx, item, textLimit, textSize));
        } else {
            contentView.setVisibility(View.GONE);
        }

        //share
        Spanny shareSpanny = new Spanny();
        shareSpanny.appendDrawable(ctx, R.drawable.ic_video_grey_share, R.dimen.dynamics_bottom_item, R.dimen
                .dynamics_bottom_item).append(ctx.getString(R.string.dynamics_bottom_share));
        shareView.setText(shareSpanny);

        Spanny commentSpanny = new Spanny();
        commentSpanny.appendDrawable(ctx, R.drawable.ic_comment, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        // A positive reply count shows the formatted number. Zero or a negative count shows the
        // plain comment label.
        if (item.mReplyCount > 0) {
            commentSpanny.append(FormatUtils.formatNumber(String.valueOf(item.mReplyCount)));
        } else {
            commentSpanny.append(ctx.getString(R.string.dynamics_bottom_comment));
        }
        commentView.setText(commentSpanny);

        thumbUpView.setThumbUp(item.mIsLiked).setCount(item.mLikeCount);

        //bottomBar
        JSONObject extraJson = null;
        // With an empty extraInfo this starts from an empty object, otherwise from the parsed
        // text, then adds tag_uid. If parsing throws, extraJson stays null and the raw extraInfo
        // goes on. If only the put throws, for example with a null creator, the parsed object
        // without tag_uid is used.
        try {
            if (Utils.isEmpty(extraInfo)) {
                extraJson = new JSONObject();
            } else {
                extraJson = new JSONObject(extraInfo);
            }
            extraJson.put("tag_uid", item.mCreator.mUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bottomBar.bindView(item.mAttachments, extraJson == null ? extraInfo : extraJson.toString(), item, extraInfo);
    }

    public void recycle() {

    }

    @Override
    public void onClick(View v) {
        // The listener tells the targets apart by the view passed in. A tap is dropped when there
        // is no listener or no bound item.
        if (null != clickListener && null != timeLine) {
            clickListener.onItemClick(v, timeLine);
        }
    }

    /**
     * Adds the int-truncated width of the sample "的W" until the total reaches contentWidth,
     * counting two characters per step, then returns four times that count. Example: contentWidth
     * 1020 and a 60 px sample stop after 17 steps, which gives 34 characters and a limit of 136.
     */
    private int estimateCharLimit(TextView contentView) {
        TextPaint paint = contentView.getPaint();
        int textWidth = 0;
        int textCount = 0;
        while (textWidth < contentWidth) {
            textWidth += (int) paint.measureText("的W");
            textCount += 2;
        }
        return textCount * 4;
    }

    @Override
    public void setVideoBarCallback(VideoBar.VideoBarCallback videoBarCallback) {
    }

    @Override
    public boolean playLive(boolean extracted) {
        // Returns false when there is no bottom bar. Otherwise the bar's own result is returned.
        return bottomBar != null && bottomBar.playLive(extracted);
    }

    @Override
    public void stopPlayLive() {
        if (bottomBar != null) {
            bottomBar.stopPlayLive();
        }
    }

    @Override
    public void releasePlayLive() {
        if (bottomBar != null) {
            bottomBar.releasePlayLive();
        }
    }
}
