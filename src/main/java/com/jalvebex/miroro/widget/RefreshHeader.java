/*
 * Header view for a pull-to-refresh PtrFrameLayout that swaps between a pull arrow and a loading
 * image and updates a tip text as the frame reports its state. The frame drives it through
 * onUIRefreshPrepare, onUIRefreshBegin, onUIRefreshComplete (which also notifies the
 * NotifyComplete listener) and onUIPositionChange. The child views are looked up on construction
 * and again on attach, and set to null on detach, so every callback first checks tipText.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshHeader extends FrameLayout implements PtrUIHandler {
    private ImageView pullArrow;
    private MyLoadingImageView loadingView;
    private TextView tipText;
    private NotifyComplete notifyComplete;

    public RefreshHeader(Context context) {
        this(context, null, 0);
    }

    public RefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this view as the root attaches the layout to the header, so the lookups
        // below search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_ptr_fresh_header, this);
        pullArrow = (ImageView) view.findViewById(R.id.iv_pull_to_fresh);
        loadingView = (MyLoadingImageView) view.findViewById(R.id.iv_freshing);
        tipText = (TextView) view.findViewById(R.id.tv_refresh_tip);
    }

    /**
     * Nothing changes on reset; the next onUIRefreshPrepare restores the arrow and the pull text.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    // pull started: show the arrow
    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // One null check covers all three views because they are assigned and cleared together.
        if (tipText == null) return;
        pullArrow.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        tipText.setText(getContext().getString(R.string.pulldown_to_loadmore));
    }

    // refreshing: show the loading animation
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        if (tipText == null) return;
        pullArrow.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        tipText.setText(getContext().getString(R.string.loading_more));
    }

    // refresh finished: notify the listener
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        if (tipText == null) return;
        // The tip text is left as onUIRefreshBegin set it.
        pullArrow.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (notifyComplete != null) {
            notifyComplete.onComplete();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        if (tipText == null) return;
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        // status 2: the header is being pulled, refresh not yet started
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                tipText.setVisibility(View.VISIBLE);
                if (frame.isPullToRefresh()) {
                    tipText.setText(getResources().getString(R.string.pulldown_to_loadmore));
                } else {
                    tipText.setText(getResources().getString(R.string.pulldown_to_loadmore));
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            // The release prompt is also skipped whenever frame.isPullToRefresh() is true.
            if (isUnderTouch && status == 2 && !frame.isPullToRefresh()) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.release_to_load_more);
            }
        }
    }

    public void setNotifyComplete(NotifyComplete notifyComplete) {
        this.notifyComplete = notifyComplete;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The views are looked up again so that a header reattached after onDetachedFromWindow has
        // them back.
        pullArrow = (ImageView) findViewById(R.id.iv_pull_to_fresh);
        loadingView = (MyLoadingImageView) findViewById(R.id.iv_freshing);
        tipText = (TextView) findViewById(R.id.tv_refresh_tip);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach these fields are null until the view is attached again; the UI callbacks skip
        // their work meanwhile.
        pullArrow = null;
        loadingView = null;
        tipText = null;
        // The listener is also dropped, so it has to be set again after a reattach.
        notifyComplete = null;
    }


    /**
     * Called each time onUIRefreshComplete runs while the views are present.
     */
    public interface NotifyComplete {
        public void onComplete();
    }
}
