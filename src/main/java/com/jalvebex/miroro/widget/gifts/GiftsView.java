/*
 * Shows the gifts of a GiftData group as a horizontal, scrollable row of tappable items and tracks
 * which one is selected. setGiftData rebuilds the row and always selects the first item, and the
 * click listener moves the selection on a tap. Both update the shared selectedIndex, selectedView
 * and selectedData fields and report them through GiftsListener.onSelectionChanged, which
 * setListener also calls at once. Detaching clears the views, the group and the listener until
 * onAttachedToWindow looks the views up again.
 */
package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.DaojuItem;
import com.jalvebex.miroro.constants.GiftData;

import java.util.ArrayList;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Horizontal row of the room's gifts (GiftData.gifts). It uses the same selection scheme as
 * DaojuView but always starts at the first item.
 */
public class GiftsView extends BaseGiftView {
    HorizontalScrollView scrollView;
    LinearLayout container;
    /**
     * Last group passed to setGiftData; it is null before the first call and after detach.
     */
    public GiftData giftGroup;
    protected boolean isPortrait = true;
    private GiftsListener listener;
    private int selectedIndex = 0;

    public void setPortrait(boolean isPortrait){
        this.isPortrait = isPortrait;
    }

    public void setListener(GiftsListener l){
        this.listener = l;
        // Reports the current selection at once, so a listener set after setGiftData still learns
        // which item is selected. Before any data it gets null data, index 0 and a null view.
        if(listener != null)
            listener.onSelectionChanged(selectedData, selectedIndex, selectedView, container, scrollView);
    }

    public GiftsView(Context context){
        super(context);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.gift_bar_view, this, true);

        scrollView = (HorizontalScrollView) v.findViewById(R.id.hsvDaojus);
        container = (LinearLayout) v.findViewById(R.id.ll_daojus);
    }

    public void setGiftData(GiftData group){
        // A null group is ignored: the row, the selection and the listener are left as they were,
        // and no callback runs.
        if(group != null){
            giftGroup = group;
            selectedIndex = 0;
            container.removeAllViews();
            ArrayList<DaojuItem> list = giftGroup.gifts;
            // With a null or empty gift list the row stays blank, but selectedData and
            // selectedView still hold the previous group's item when the listener is called.
            if(list != null && list.size() > 0){
                int size = list.size();
                for (int i=0; i<size; i++){
                    DaojuItem gift = list.get(i);

                    LayoutInflater mInflater = LayoutInflater.from(getContext());
                    View childView = mInflater.inflate(R.layout.gift_item, null, false);
                    FrescoThumbnailView icon = (FrescoThumbnailView) childView.findViewById(R.id.icon);
                    icon.loadImage(gift.mIcon, R.drawable.default_gift);

                    FrescoThumbnailView bg = (FrescoThumbnailView) childView.findViewById(R.id.bg);
                    bg.loadImage(gift.mCornerImage, R.drawable.gift_bg_default);
                    int margin;
                    if(isPortrait){
                        margin = getResources().getDimensionPixelOffset(R.dimen.gift_item_margin_p);
                    }else{
                        margin = getResources().getDimensionPixelOffset(R.dimen.gift_item_margin_l);
                    }

                    TextView chushoubi = (TextView) childView.findViewById(R.id.choushoubi_text);
                    chushoubi.setTextColor(Color.parseColor("#595959"));

                    TextView count =  (TextView) childView.findViewById(R.id.count);
                    // The item shows the gift's point value, where DaojuView shows a count.
                    count.setText("" + gift.mPoint);
                    childView.setClickable(true);
                    // The gift goes in the plain tag and the icon under R.id.icon; the click
                    // listener reads both back.
                    childView.setTag(gift);
                    childView.setTag(R.id.icon, icon);
                    childView.setOnClickListener(itemClickListener);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // The first item is marked selected and every later one gets the left margin
                    // instead, which spaces items apart without indenting the row.
                    if(i == 0){
                        childView.setSelected(true);
                        selectedView = icon;
                        selectedData = gift;
                    }else{
                        params.leftMargin = margin;
                    }
                    childView.setLayoutParams(params);
                    container.addView(childView);
                }
            }

            if(listener != null)
                listener.onSelectionChanged(selectedData, selectedIndex, selectedView, container, scrollView);
        }
    }

    /**
     * Finds the tapped child by identity among container's children to get its index, clears the
     * selected state on every child and then selects only the tapped one.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedData = v.getTag();
            // While detached, container is null, so selectedIndex keeps its old value while
            // selectedData and selectedView still change.
            if(container!=null){
                int count=container.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (container.getChildAt(i)==v)
                        selectedIndex = i;
                    container.getChildAt(i).setSelected(false);
                }
            }

            selectedView = (View) v.getTag(R.id.icon);
            v.setSelected(true);

            if(listener != null)
                listener.onSelectionChanged(selectedData, selectedIndex, selectedView, container, scrollView);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looks the views up again because onDetachedFromWindow cleared them, and setGiftData and
        // clicks need container.
        scrollView = (HorizontalScrollView) findViewById(R.id.hsvDaojus);
        container = (LinearLayout) findViewById(R.id.ll_daojus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        itemClickListener = null;
        // After detach container is null until the view is attached again.
        scrollView = null;
        container = null;
        giftGroup = null;
        listener = null;
    }

    /**
     * Only selection changes are reported here; there are no empty or load-start callbacks as in
     * DaojuListener.
     */
    public interface GiftsListener{
        void onSelectionChanged(Object selectedData, int selectedIndex, View selectedView, LinearLayout container, HorizontalScrollView scrollView);
    }
}
