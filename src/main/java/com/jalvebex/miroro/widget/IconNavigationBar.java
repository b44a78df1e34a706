/*
 * Shows a grid of category shortcuts. setNavigationItems hides the bar for an empty list;
 * otherwise it clears the flow layout and adds one IconItem per category, each a fifth of the
 * screen width after side margins. Each item carries its category as its tag, and the bar, as the
 * one shared click listener, reads it back to open either the category list or that category's
 * detail page. IconItem shows a dim mask while it is pressed.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TimelineCategory;
import com.jalvebex.miroro.prefs.Navigator;

import java.util.List;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class IconNavigationBar extends LinearLayout implements View.OnClickListener
{
    private Context context;
    private FlowLayout flowLayout;

    public IconNavigationBar(Context context)
    {
        this(context, null, 0);
    }

    public IconNavigationBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public IconNavigationBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.widget_icon_navigation_bar, this, true);
        flowLayout = (FlowLayout) this.findViewById(R.id.flowlayout);
    }

    public void setNavigationItems(List<TimelineCategory> items)
    {
        // An empty list hides the bar without clearing it; old items are removed only on the next
        // non-empty call.
        if (StringUtils.isEmpty(items))
        {
            this.setVisibility(GONE);
            return;
        } else
        {
            this.setVisibility(VISIBLE);
            flowLayout.removeAllViews();
        }

        Point screen = NetworkUtils.getScreenSize(context);
        // Five items per row: screen width minus 5dp on each side, divided by five. Example: a
        // 1080px screen where 5dp comes to 15px gives (1080 - 30) / 5 = 210px per item.
        int itemWidth = (screen.x - NetworkUtils.dip2px(context, 5.0F) * 2) / 5;
        // One params object serves every item, so changing it later would resize all of them.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (TimelineCategory item : items)
        {
            IconItem itemView = new IconItem(context);
            itemView.bindItem(item);
            // The tag is how onClick finds the category, since this bar is the single listener for
            // all items.
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            flowLayout.addView(itemView, params);
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj instanceof TimelineCategory) {
            TimelineCategory item = (TimelineCategory) obj;
            // Ids that parse to zero or less open the whole category list instead of a detail
            // page.
            if (StringUtils.parseLong(item.id) <= 0) {
                Navigator.openDynamicsCategoryList(context);
            } else {
                Navigator.openDynamicsCategoryDetail(context, item.id, item.title);
            }
        }
    }

    public static class IconItem extends LinearLayout implements View.OnTouchListener
    {
        private FrescoThumbnailView iconImage;
		private FrescoThumbnailView maskView;
        private TextView titleView;

        public IconItem(Context context)
        {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.widget_icon_navigation_bar_item, this, true);
            iconImage = (FrescoThumbnailView) this.findViewById(R.id.iv_image);
			maskView = (FrescoThumbnailView) this.findViewById(R.id.iv_mask);
            titleView = (TextView) this.findViewById(R.id.tv_title);
            // The item watches its own touches only to toggle the mask; onTouch returns false so
            // the click listener set by the bar still fires.
            this.setOnTouchListener(this);
        }

        public void bindItem(TimelineCategory item)
        {
            iconImage.loadImage(item.iconUrl, R.drawable.default_color_bg, FrescoConstants.ScaleType.CENTER_CROP, FrescoConstants.ScaleType.CENTER_CROP);
            titleView.setText(item.title);
			// The mask keeps its dark background and only its visibility changes in onTouch.
			maskView.setBackgroundResource(R.color.transparent_10_black);
        }

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The masked action drops the pointer index bits, so the cases below match during
			// multi-touch too.
			final int actionMask = MotionEventCompat.getActionMasked(event);
			switch (actionMask) {
				case MotionEvent.ACTION_DOWN: {
					maskView.setVisibility(VISIBLE);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				// Any end of the gesture hides the mask, including a cancel when a parent takes
				// over the touch.
				case MotionEvent.ACTION_OUTSIDE: {
					maskView.setVisibility(GONE);
					break;
				}
				default:
					break;
			}
			return false;
		}
	}
}
