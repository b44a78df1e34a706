/*
 * Pull header for an ultra-ptr PtrFrameLayout. It switches between an arrow and a loading image
 * and updates a tip line as the frame reports its state. The prepare callback shows the arrow with
 * the pull text, while begin and complete show the loading image. Position changes rewrite the tip
 * only when a touched pull in the prepare state crosses the frame's refresh offset.
 */
package com.jalvebex.miroro.widget.adapterview.refreshheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.widget.MyLoadingImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class CustomRefreshHeader extends FrameLayout implements PtrUIHandler{

    private ImageView arrowView;
    private MyLoadingImageView loadingView;
    private TextView tipView;


    public CustomRefreshHeader(Context context) {
        this(context, null, 0);
    }

    public CustomRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates custom_ptr_fresh_header into this FrameLayout. The three ids below must exist
        // in that layout, or later calls on these fields fail.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_ptr_fresh_header, this);

        arrowView = (ImageView)view.findViewById(R.id.iv_pull_to_fresh);
        loadingView = (MyLoadingImageView)view.findViewById(R.id.iv_freshing);
        tipView = (TextView)view.findViewById(R.id.tv_refresh_tip);

    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        arrowView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        tipView.setText(getContext().getString(R.string.pulldown_to_loadmore));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        arrowView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        tipView.setText(getContext().getString(R.string.loading_more));
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Leaves the tip text as begin set it.
        arrowView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Moving back above the refresh offset: for example, offset 100, last 105 and current 95
        // match here. A position exactly at the offset matches neither branch.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                tipView.setVisibility(VISIBLE);
                // Both branches set the same pull text.
                if (frame.isPullToRefresh()) {
                    tipView.setText(getResources().getString(R.string.pulldown_to_loadmore));
                } else {
                    tipView.setText(getResources().getString(R.string.pulldown_to_loadmore));
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            // Moving past the offset, for example last 95 and current 105. The release text is set
            // only when the frame is not in pull-to-refresh mode.
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if (!frame.isPullToRefresh()) {
                    tipView.setVisibility(VISIBLE);
                    tipView.setText(R.string.release_to_load_more);
                }
            }
        }
    }
}
