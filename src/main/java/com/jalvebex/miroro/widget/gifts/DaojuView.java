/*
 * Shows a list of pocket gifts as a horizontal, scrollable row of tappable items and tracks which
 * one is selected. setItems rebuilds the row, marks one item selected and reports it, and the
 * click listener moves the selection on a tap. Both paths update the shared selectedIndex,
 * selectedView and selectedData fields and end in DaojuListener.onSelectionChanged. Orientation
 * and listener are read while the row is built, so set them before setItems. Detaching clears the
 * views and the listener, and onAttachedToWindow looks the views up again.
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
import com.jalvebex.miroro.constants.GeneralGift;

import java.util.ArrayList;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Horizontal row of the pocket's gifts. It reports the selected item, its index and its icon view
 * through DaojuListener.
 */
public class DaojuView extends BaseGiftView {
    HorizontalScrollView scrollView;
    LinearLayout container;
    protected boolean isPortrait = true;
    private DaojuListener listener;
    /**
     * Position of the selected child in container. It is kept across setItems calls when
     * needSelect is true, so a reload can keep the same slot selected.
     */
    private int selectedIndex = 0;

    public void setPortrait(boolean isPortrait){
        this.isPortrait = isPortrait;
    }

    public void setListener(DaojuListener l){
        this.listener = l;
    }

    public DaojuView(Context context){
        super(context);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.gift_bar_view, this, true);

        scrollView = (HorizontalScrollView) v.findViewById(R.id.hsvDaojus);
        container = (LinearLayout) v.findViewById(R.id.ll_daojus);
    }

    public void setItems(ArrayList<? extends GeneralGift> list, boolean needSelect){
        // Old items are always removed first. A null or empty list leaves the row blank and
        // reports onEmpty instead of onLoadStart.
        container.removeAllViews();
        if(list != null && list.size() > 0){
            if(listener != null)
                listener.onLoadStart();
            int size = list.size();
            for (int i=0; i<size; i++){
                GeneralGift daoju = list.get(i);

                LayoutInflater mInflater = LayoutInflater.from(getContext());
                View childView = mInflater.inflate(R.layout.gift_item, null, false);
                FrescoThumbnailView icon = (FrescoThumbnailView) childView.findViewById(R.id.icon);
                icon.loadImage(daoju.mIcon, R.drawable.default_gift);

                FrescoThumbnailView bg = (FrescoThumbnailView) childView.findViewById(R.id.bg);
                bg.loadImage(daoju.mCornerImage, R.drawable.gift_bg_default);

                int margin;
                if(isPortrait){
                    margin = getResources().getDimensionPixelOffset(R.dimen.gift_item_margin_p);
                }else{
                    margin = getResources().getDimensionPixelOffset(R.dimen.gift_item_margin_l);
                }

                TextView chushoubi = (TextView) childView.findViewById(R.id.choushoubi_text);
                chushoubi.setTextColor(Color.parseColor("#595959"));
                chushoubi.setText(daoju.mName);

                TextView count =  (TextView) childView.findViewById(R.id.count);
                count.setText("" + daoju.mCount);

                childView.setClickable(true);
                // The click listener reads the gift back from the plain tag and the icon from
                // the R.id.icon tag.
                childView.setTag(daoju);
                childView.setTag(R.id.icon, icon);
                childView.setOnClickListener(itemClickListener);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Only items after the first get a left margin, so the margin spaces items apart
                // without indenting the row.
                if(i != 0){
                    params.leftMargin = margin;
                }

                // With needSelect the previous selectedIndex is kept if it still fits the new
                // list; for example, index 3 with a 2-item list falls back to index 0. Without
                // needSelect the first item is always selected.
                if(needSelect){
                    if(selectedIndex < list.size()) {
                        if (i == selectedIndex) {
                            childView.setSelected(true);
                            selectedView = icon;
                            selectedData = daoju;
                        }
                    }else {
                        if (i == 0) {
                            childView.setSelected(true);
                            selectedIndex = 0;
                            selectedView = icon;
                            selectedData = daoju;
                        }
                    }
                } else {
                    if (i == 0) {
                        childView.setSelected(true);
                        selectedIndex = 0;
                        selectedView = icon;
                        selectedData = daoju;
                    }
                }

                childView.setLayoutParams(params);
                container.addView(childView);
            }
        }else{
            if(listener != null){
                listener.onEmpty();
            }
        }

        // This also runs for empty lists. No item was selected in that case, so the listener
        // receives the selection fields as they were before the call.
        if(listener != null)
            listener.onSelectionChanged(selectedData, selectedIndex, selectedView, container, scrollView);
    }

    /**
     * The same listener serves every item. It finds the tapped child by identity among container's
     * children, clears the selected state on all of them and then selects only the tapped one.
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
        // The views were cleared on detach, so they are looked up again here before setItems or a
        // click can use them.
        scrollView = (HorizontalScrollView) findViewById(R.id.hsvDaojus);
        container = (LinearLayout) findViewById(R.id.ll_daojus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach container is null until the view is attached again.
        itemClickListener = null;
        scrollView = null;
        container = null;
        listener = null;
    }

    /**
     * Callbacks for the row: onLoadStart before a non-empty list is built, onEmpty when the list
     * is null or empty, and onSelectionChanged after every setItems call and every tap.
     */
    public interface DaojuListener{
        void onEmpty();
        void onSelectionChanged(Object selectedData, int selectedIndex, View selectedView, LinearLayout container, HorizontalScrollView scrollView);
        void onLoadStart();
    }
}
