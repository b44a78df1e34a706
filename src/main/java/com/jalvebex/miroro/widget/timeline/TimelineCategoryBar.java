package com.jalvebex.miroro.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TimelineCategory;
import com.jalvebex.miroro.constants.TimelineSubCategory;
import com.jalvebex.miroro.prefs.Navigator;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Flow of category chips: either one category alone, or a primary category followed by its
 * subcategories.
 */
public class TimelineCategoryBar extends LinearLayout implements View.OnClickListener {
    private Context context;
    private FlowLayout flowLayout;
    public TimelineCategoryBar(Context context) {
        this(context, null);
    }
    public TimelineCategoryBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public TimelineCategoryBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.widget_timeline_category_bar, this, true);
        flowLayout = (FlowLayout)findViewById(R.id.flowlayout);
    }
    public void showCategory(TimelineCategory category) {
        // A category whose id is empty or "-1" counts as absent and hides the whole bar.
        if (category == null || StringUtils.isEmpty(category.id) || "-1".equals(category.id)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        flowLayout.removeAllViews();
        View itemView = LayoutInflater.from(context).inflate(R.layout.widget_timeline_category_bar_item, flowLayout, false);
        FrescoThumbnailView iconView = (FrescoThumbnailView)itemView.findViewById(R.id.iv_category_image);
        // The icon is always the same local drawable; category.icon only decides whether it is shown.
        if (StringUtils.isEmpty(category.icon)) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.loadResource(R.drawable.timeline_category_icon);
        }
        TextView nameView = (TextView)itemView.findViewById(R.id.tv_category_name);
        nameView.setText(category.name);
        itemView.setOnClickListener(this);
        itemView.setTag(category);
        flowLayout.addView(itemView);
    }

    public void showCategoryAndSubs(TimelineCategory primary, List<TimelineSubCategory> subs) {
        // The bar is hidden only when the primary is absent (null, empty id or "-1") and subs is
        // also empty. Either one alone keeps it visible.
        if ((primary == null || StringUtils.isEmpty(primary.id) || "-1".equals(primary.id))
                && StringUtils.isEmpty(subs)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        flowLayout.removeAllViews();
        // Same absence test as above, so a bar with only subs shows no primary chip.
        if (primary != null && !StringUtils.isEmpty(primary.id) && !"-1".equals(primary.id)) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.widget_timeline_category_bar_item, flowLayout, false);
            FrescoThumbnailView iconView = (FrescoThumbnailView)itemView.findViewById(R.id.iv_category_image);
            if (StringUtils.isEmpty(primary.icon)) {
                iconView.setVisibility(GONE);
            } else {
                iconView.setVisibility(VISIBLE);
            iconView.loadResource(R.drawable.timeline_category_icon);
            }
            TextView nameView = (TextView)itemView.findViewById(R.id.tv_category_name);
            nameView.setText(primary.name);
            itemView.setOnClickListener(this);
            itemView.setTag(primary);
            flowLayout.addView(itemView);
        }
        if (subs == null) {
            return;
        }
        for (TimelineSubCategory sub : subs) {
            // name is the only text on a sub chip, so subs with empty name are skipped. Sub chips
            // never show an icon.
            if (StringUtils.isEmpty(sub.name)) {
                continue;
            }
            View itemView = LayoutInflater.from(context).inflate(R.layout.widget_timeline_category_bar_item, flowLayout, false);
            FrescoThumbnailView iconView = (FrescoThumbnailView)itemView.findViewById(R.id.iv_category_image);
            iconView.setVisibility(GONE);
            TextView nameView = (TextView)itemView.findViewById(R.id.tv_category_name);
            nameView.setText(sub.name);
            itemView.setTag(sub);
            itemView.setOnClickListener(this);
            flowLayout.addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        // The tag type decides the target. A primary category always navigates, but a sub with
        // empty id still shows a chip and clicking it does nothing.
        if (object instanceof TimelineCategory) {
            TimelineCategory category = (TimelineCategory) object;
            Navigator.openDynamicsCategoryDetail(context, category.id, category.name);
        } else if (object instanceof TimelineSubCategory) {
            TimelineSubCategory sub = (TimelineSubCategory) object;
            if (!StringUtils.isEmpty(sub.id)) {
                Navigator.openVideoList(context, sub.id, sub.name, null);
            }
        }
    }
}
