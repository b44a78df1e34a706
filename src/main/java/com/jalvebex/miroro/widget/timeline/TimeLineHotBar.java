/*
 * Shows a vertical list of hot timeline rows below a "more" link and turns taps into navigation. A
 * caller fills it through bindPrimary or bindSecondary. Both set displayMode to 1 or 2, store the
 * channel id, name and tracking JSON, and rebuild the rows from the list. onClick then reads that
 * shared state. The more link opens a list page chosen by displayMode. A row tap maps the
 * HotTimelineItem in its tag to ActionParams for LoginHelper.openAction, after first adding the
 * item's tls to the tracking JSON.
 */
package com.jalvebex.miroro.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.HotTimelineItem;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class TimeLineHotBar extends LinearLayout implements View.OnClickListener {
    /**
     * Starts at -1, so a tap on the more link before any bind matches neither branch in onClick
     * and does nothing.
     */
    private int displayMode = -1;
    private Context context;
    private LinearLayout itemContainer;
    private String channelId;
    private String channelName;
    private JSONObject trackingParams;

    public TimeLineHotBar(Context context) {
        this(context, null);
    }

    public TimeLineHotBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineHotBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Attaching the inflated layout to this view (last argument true) lets the findViewById
        // calls below find the container and the more link.
        LayoutInflater.from(context).inflate(R.layout.widget_hot_timeline_bar,this,true);
        itemContainer = (LinearLayout)findViewById(R.id.hot_timeline_container);
        View moreView = findViewById(R.id.tv_more_timeline);
        moreView.setOnClickListener(this);
        // Rows added by populateItems stack top to bottom whatever orientation the layout file
        // gives the container.
        itemContainer.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_timeline:
                // 打开timeline列表页面
                if (displayMode == 2) {
                    //打开二级频道列表
                    Navigator.openTopicHotDynamics(context, channelId, channelName);
                } else if (displayMode == 1) {
                    //打开一级频道列表
                    Navigator.openDynamicsCategoryHotList(context, channelId, channelName);
                }
                break;
            // Any other id is a row view, because populateItems tags each row with its
            // HotTimelineItem and sets this view as the row's listener.
            default:
                Object object = v.getTag();
                if (object instanceof HotTimelineItem) {
                    HotTimelineItem item = (HotTimelineItem) object;
                    // A null tracking object from the bind is replaced here so the put below has a
                    // target, and the new object is kept for later taps.
                    if (trackingParams == null) {
                        trackingParams = new JSONObject();
                    }
                    try {
                        // This writes into the same JSONObject the caller passed to bind, so the
                        // _tls key stays there and each later tap overwrites it. A JSONException
                        // is ignored and the action still opens.
                        trackingParams.put("_tls", item.tls);
                    } catch (JSONException e) {
                    }

                    // item.type picks the action: "0" gives "3", "3" gives "99", and "1" or "2"
                    // give "8", each with item.targetKey. Any other value, null included, leaves
                    // actionParams null and shows the toast.
                    ActionParams actionParams = null;
                    if ("0".equals(item.type)) {
                        actionParams = new ActionParams();
                        actionParams.type = "3";
                        actionParams.targetKey = item.targetKey;
                    } else if ("3".equals(item.type)) {
                        actionParams = new ActionParams();
                        actionParams.type = "99";
                        actionParams.targetKey = item.targetKey;
                    } else if ("2".equals(item.type) || "1".equals(item.type)) {
                        actionParams = new ActionParams();
                        actionParams.type = "8";
                        actionParams.targetKey = item.targetKey;
                    }
                    if (actionParams != null) {
                        LoginHelper.openAction(context, actionParams, trackingParams);
                    } else {
                        // 未知类型，提示升级新版本
                        ToastUtils.show(context, R.string.str_getnewversion);
                    }
                }
                break;
        }
    }

    /**
     * 绑定一级频道数据
     */
    public void bindPrimary(String channelId, String channelName,
                            List<HotTimelineItem> list, JSONObject trackingParams) {
        // Mode 1 makes the more link open the primary channel hot list in onClick.
        displayMode = 1;
        this.channelId = channelId;
        this.channelName = channelName;
        this.trackingParams = trackingParams;
        populateItems(list);
    }
    /**
     * 绑定二级频道数据
     */
    public void bindSecondary(String channelId, String channelName,
                              List<HotTimelineItem> list, JSONObject trackingParams) {
        // Mode 2 makes the more link open the topic hot dynamics page in onClick.
        displayMode = 2;
        this.channelId = channelId;
        this.channelName = channelName;
        this.trackingParams = trackingParams;
        populateItems(list);
    }

    private void populateItems(List<HotTimelineItem> list) {
        // When StringUtils.isEmpty reports the list empty, the bar is only hidden, so rows from an
        // earlier bind stay in the container.
        if (StringUtils.isEmpty(list)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Clearing first means each non-empty bind replaces the rows rather than appending to
            // them.
            itemContainer.removeAllViews();
            for (HotTimelineItem item : list) {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.widget_hot_timeline_item, itemContainer, false);
                FrescoThumbnailView iconView = (FrescoThumbnailView)itemView.findViewById(R.id.iv_timeline_icon);
                TextView nameView = (TextView)itemView.findViewById(R.id.tv_timeline_title);
                iconView.loadImage(item.icon, R.drawable.default_color_bg, FrescoConstants.Defaults.IMAGE, FrescoConstants.Defaults.IMAGE);
                nameView.setText(item.title);
                itemView.setOnClickListener(this);
                // onClick reads this tag back to build the action for the row.
                itemView.setTag(item);
                itemContainer.addView(itemView);
            }
        }
    }
}
