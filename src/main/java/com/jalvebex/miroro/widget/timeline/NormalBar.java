/*
 * Shows one timeline item as a bar: a cover image, an optional corner icon, an optional title and
 * detail row, and optional left and right labels. bindView stores a TimeLineAttachment and its
 * extra JSON and fills these views from it. A tap on the cover or the detail text then acts on the
 * stored attachment: type 3 opens its web page, type 4 opens a room, and any other type shows a
 * toast. Taps do nothing until bindView has received a non-null attachment.
 */
package com.jalvebex.miroro.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.TimeLineAttachment;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 时间轴上的条形态占位view
 */

public class NormalBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept so onClick and bindView can open pages and load strings without going back through the
     * view.
     */
    private Context context;

    private FrescoThumbnailView imageView;
    private FrescoThumbnailView iconView;
    private RelativeLayout bottomLayout;
    private TextView titleView;
    private TextView detailView;
    private TextView descView;
    private TextView tagView;

    /**
     * Stays null until bindView gets a non-null attachment, and onClick ignores taps while it is
     * null.
     */
    private TimeLineAttachment attachment;
    /**
     * Kept as a raw string and parsed only when a room is opened.
     */
    private String extraJson;

    public NormalBar(Context context) {
        this(context, null);
    }

    public NormalBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With attachToRoot set to true, the layout's children are added to this view, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.widget_timeline_normal_bar, this, true);

        imageView = findViewById(R.id.iv_image);
        iconView = findViewById(R.id.iv_icon);
        bottomLayout = findViewById(R.id.rl_bottom);
        titleView = findViewById(R.id.tv_title);
        detailView = findViewById(R.id.tv_detail);
        descView = findViewById(R.id.tv_desc);
        tagView = findViewById(R.id.tv_tag);

        // Only the cover and the detail text respond to taps.
        imageView.setOnClickListener(this);
        detailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (attachment != null) {
            // 3: web page, 4: room
            if (attachment.mType == 3) {
                Navigator.openH5(context, attachment.mH5Url, attachment.mH5Title);
            } else if (attachment.mType == 4) {
                // An empty room id or "-1" counts as no room, so the code falls back to mRoomUrl.
                // If that is also empty, the tap does nothing.
                if (!Utils.isEmpty(attachment.mRoomId) && !"-1".equals(attachment.mRoomId)) {
                    ListItem item = new ListItem();
                    item.mType = "1";
                    item.mCover = attachment.mThumbImageUrl;
                    item.mTargetKey = attachment.mRoomId;
                    JSONObject substance = null;
                    if (!Utils.isEmpty(extraJson)) {
                        try {
                            substance = new JSONObject(extraJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    KasUtil.openListItem(context, item, substance);
                } else if (!Utils.isEmpty(attachment.mRoomUrl)) {
                    Navigator.openH5(context, attachment.mRoomUrl, attachment.mH5Title);
                }
            } else {
                // Every type other than 3 and 4 ends here.
                T.show(v.getContext(), R.string.str_getnewversion);
            }
        }
    }

    public void bindView(TimeLineAttachment attachment, String extraJson) {
        // A null attachment returns early and keeps the earlier attachment and JSON, so both the
        // views and the tap behaviour stay as they were.
        if (attachment == null) {
            return;
        }

        this.extraJson = extraJson;
        this.attachment = attachment;

        //底部信息
        if (!Utils.isEmpty(attachment.mH5Title)) {
            // The bottom row appears only when there is a title. The detail text is a label, a
            // space and an icon sized by tip_icon_size.
            bottomLayout.setVisibility(VISIBLE);
            titleView.setText(attachment.mH5Title);

            Spanny spanny = new Spanny();
            spanny.append(context.getString(R.string.timeline_bar_detail)).append(" ").appendDrawable(context, R.drawable.dynamics_normal_bar_detail,
                    R.dimen.tip_icon_size, R.dimen.tip_icon_size);
            detailView.setText(spanny);
        } else {
            // The cover loads next at full width with a height of 40 percent of that, so a width
            // of 1000 gives a height of 400.
            bottomLayout.setVisibility(GONE);
        }

        //封面图
        imageView.loadImage(attachment.mThumbImageUrl, Res.getDefaultPlaceholder(),
                Resize.fullWidth, Resize.fullWidth * 4 / 10);

        //可选的角标
        if (Utils.isEmpty(this.attachment.mH5CornerIcon)) {
            // GONE rather than INVISIBLE, so a missing icon takes up no space. A present icon
            // loads as a square with a transparent placeholder.
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.loadImage(this.attachment.mH5CornerIcon, R.color.transparent, Resize.icon.size, Resize.icon.size);
        }

        //左侧描述
        if (Utils.isEmpty(this.attachment.mLeftDesc)) {
            // An empty description is removed from the layout, and the same applies to the tag
            // below.
            descView.setVisibility(GONE);
        } else {
            descView.setVisibility(VISIBLE);
            descView.setText(this.attachment.mLeftDesc);
        }

        //右侧tag
        if (Utils.isEmpty(this.attachment.mRightTag)) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setVisibility(VISIBLE);
            tagView.setText(this.attachment.mRightTag);
        }
    }
}
