/*
 * Binds a full timeline row from a Channel. The row shows an avatar with a gender-dependent
 * placeholder, the nickname followed by a badge drawable, the start time, an optional subscribe
 * button and the formatted summary. Share, reply and like labels are built as Spanny text with
 * icons and counts. Every clickable child and the row itself share one onClick that reports the
 * last bound Channel, so the caller tells them apart by view. The summary length limit is an
 * estimate measured once and cached in a static field for all holders.
 */
package com.jalvebex.miroro.view.timeline;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.presenter.dynamics.DynamicsPresenter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.widget.SubscribeButton;
import com.jalvebex.miroro.widget.timeline.TimeLineBottomBar;
import com.jalvebex.miroro.widget.timeline.TimelineCategoryBar;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;

class TimelineViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener
{
    private Channel item;
    private OnItemClickListener<Channel> listener;
    private String sourceTag;
    private FrescoThumbnailView avatar;
    private ImageView professionalIcon;
    private TextView nickname;
    private TextView time;
    private SubscribeButton subscribeButton;
    private boolean showSubscribe;
    private TextView content;
    private TimeLineBottomBar attachmentBar;
    private TimelineCategoryBar categoryBar;
    private TextView shareView;
    private TextView commentView;
    private TextView likeView;
    /**
     * Screen width minus the content view's horizontal padding, measured once in the constructor;
     * estimateCharCount fills this width.
     */
    private int maxWidth;
    private int textWidthHint = 0;

    /**
     * Shared by every instance; zero means not measured yet, so the first bind with a non-empty
     * summary computes it.
     */
    private static int cachedMaxLength = 0;

    TimelineViewHolder(View view, OnItemClickListener<Channel> listener, String sourceTag,
                       boolean showSubscribe)
    {
        super(view);

        this.listener = listener;
        this.sourceTag = sourceTag;
        this.showSubscribe = showSubscribe;

        avatar = (FrescoThumbnailView) view.findViewById(R.id.iv_avatar);
        nickname = (TextView) view.findViewById(R.id.tv_nickname);
        time = (TextView) view.findViewById(R.id.tv_time);
        subscribeButton = (SubscribeButton) view.findViewById(R.id.btn_subscribe);
        content = (TextView) view.findViewById(R.id.tv_content);
        attachmentBar = (TimeLineBottomBar) view.findViewById(R.id.rl_attachment);
        categoryBar = (TimelineCategoryBar) view.findViewById(R.id.timeline_category_bar);
        shareView = (TextView) view.findViewById(R.id.tv_share);
        commentView = (TextView) view.findViewById(R.id.tv_comment);
        likeView = (TextView) view.findViewById(R.id.tv_like);
        professionalIcon = (ImageView) view.findViewById(R.id.iv_professional);

        // All these views and the row report through the same onClick, so the listener receives
        // the clicked view and must tell them apart by it.
        subscribeButton.setOnClickListener(this);
        shareView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        avatar.setOnClickListener(this);
        nickname.setOnClickListener(this);
        content.setOnClickListener(this);
        view.findViewById(R.id.dynamics_bottom_space).setOnClickListener(this);
        Point point = DeviceUtils.getScreenSize(view.getContext());
        maxWidth = point.x - content.getPaddingRight() - content.getPaddingLeft();

        view.setOnClickListener(this);

        // Visibility is set only here; bind touches the button only when showSubscribe is true.
        if (!showSubscribe)
            subscribeButton.setVisibility(View.GONE);

        textWidthHint = (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, view.getContext());
    }

    public void bind(Channel item)
    {
        this.item = item;
        Context context = itemView.getContext();
        int defaultDrawable = R.drawable.default_user_icon;
        int defaultNicknameDrawable = R.drawable.user_man_big;
        // item.stats must be non-null, and TimelineAdapter only sends items with stats here. Any
        // gender other than "female", including null, keeps the default drawables.
        if ("female".equals(item.stats.gender))
        {
            defaultDrawable = R.drawable.default_user_icon_f;
            defaultNicknameDrawable = R.drawable.user_female_big;
        }
        avatar.loadImage(item.stats.avatar, defaultDrawable, FrescoConfig.ImageScale.DEFAULT_SIZE, FrescoConfig.ImageScale.DEFAULT_SIZE);

        professionalIcon.setVisibility(item.stats.professional ? View.VISIBLE : View.GONE);
        Spanny nicknameSS = new Spanny();

        nicknameSS.append(item.stats.nickname).append("  ")
                .appendIntrinsicDrawable(context, defaultNicknameDrawable);
        nickname.setText(nicknameSS);
        // A startTime of 0 clears the label, so a recycled row does not keep the previous item's
        // time.
        if (item.startTime != 0)
            time.setText(NumberFormatUtil.formatTime(item.startTime));
        else
            time.setText("");

        if (showSubscribe)
            subscribeButton.setSubscribeState(item.level);

        // A null or empty summary hides the view; checking on every bind also restores visibility
        // for a row recycled from an empty one.
        if (!StringUtils.isEmpty(item.summary))
        {
            content.setVisibility(View.VISIBLE);
            content.setMovementMethod(MyLinkMovementMethod.getInstance());
            content.setFocusable(false);

            // The estimate is computed from the first content view measured; a result of 0 or less
            // leaves it unset, so the next bind tries again.
            if (cachedMaxLength <= 0)
                cachedMaxLength = estimateCharCount(content);
            content.setText(LoginHelper.formatContent(context, item, cachedMaxLength, textWidthHint));
        } else
        {
            content.setVisibility(View.GONE);
        }

        Spanny shareSS = new Spanny();
        shareSS.appendDrawable(context, R.drawable.dynamics_bottom_share, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        shareView.setText(shareSS);

        Spanny replySS = new Spanny();
        replySS.appendDrawable(context, R.drawable.dynamics_bottom_reply, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        // item.updateTime is formatted through formatCount only when positive, so zero shows the
        // icon alone.
        if (item.updateTime > 0)
        {
            replySS.append(NumberFormatUtil.formatCount(String.valueOf(item.updateTime)));
        }

        commentView.setText(replySS);
        Spanny likeSS = new Spanny();
        // item.pinned selects both the filled icon and the yellow count color; otherwise the plain
        // icon and the light gray color are used.
        likeSS.appendDrawable(context, item.pinned ? R.drawable.dynamics_bottom_liked : R.drawable.dynamics_bottom_like, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        if (item.endTime > 0)
        {
            if (item.pinned)
                likeSS.appendSpan(NumberFormatUtil.formatCount(String.valueOf(item.endTime)),
                        new ForegroundColorSpan(context.getResources().getColor(R.color.kas_yellow)));
            else
                likeSS.appendSpan(NumberFormatUtil.formatCount(String.valueOf(item.endTime)),
                        new ForegroundColorSpan(context.getResources().getColor(R.color.kas_littlegray)));
        }

        likeView.setText(likeSS);

        attachmentBar.setItems(item.tags, sourceTag);
        categoryBar.showCategory(DynamicsPresenter.toCategory(item.owner));
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null && item != null)
            listener.onItemClick(v, item);
    }

    // Rough number of characters that fit into four lines of the content view.
    private int estimateCharCount(TextView textView)
    {
        int width = 0;
        TextPaint paint = textView.getPaint();

        int count = 0;
        // Adds the width of the two-character sample string until the running total reaches
        // maxWidth, counting two characters per step, then multiplies by four lines. With maxWidth
        // 1000 and a sample width of 40, 25 steps reach exactly 1000, giving 50 characters and a
        // result of 200. The step that reaches or passes maxWidth is counted too, and a maxWidth
        // of 0 or less gives 0.
        while (width < maxWidth)
        {
            // The measured width is truncated to int before it is added.
            width += (int) paint.measureText("的W");
            count += 2;
        }
        return count * 4;
    }
}
