/*
 * A header view for an in.srain PtrFrameLayout that acts as a load-more control on a pull gesture.
 * The frame calls the PtrUIHandler callbacks. Prepare shows the pull arrow and the pull-down
 * prompt, begin swaps the arrow for the spinner with a loading text, and complete keeps the
 * spinner and calls an optional NotifyComplete. Position changes update the prompt when the pull
 * crosses the frame's refresh offset.
 */
package tv.miroro.athena.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import tv.miroro.athena.R;
import com.jalvebex.miroro.widget.MyLoadingImageView;

public class LoadMoreHeader extends FrameLayout implements PtrUIHandler {
    private ImageView pullIcon;
    private MyLoadingImageView freshingIcon;
    private TextView refreshTip;

    /**
     * An optional callback fired from onUIRefreshComplete. It is cleared on detach, so it must be
     * set again after the view is reattached.
     */
    private NotifyComplete notifyComplete;

    public LoadMoreHeader(Context context) {
        this(context, null);
    }

    public LoadMoreHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates into this view, attached because a root is passed, and caches the three children;
     * onAttachedToWindow looks them up again.
     */
    public LoadMoreHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.im_custom_ptr_fresh_header, this);
        pullIcon = (ImageView) rootView.findViewById(R.id.iv_pull_to_fresh);
        freshingIcon = (MyLoadingImageView) rootView.findViewById(R.id.iv_freshing);
        refreshTip = (TextView) rootView.findViewById(R.id.tv_refresh_tip);
    }


    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        // A null refreshTip stands for all three views having been cleared by
        // onDetachedFromWindow.
        if (refreshTip == null) return;
        pullIcon.setVisibility(View.VISIBLE);
        freshingIcon.setVisibility(View.GONE);
        refreshTip.setText(getContext().getString(R.string.im_pulldown_to_loadmore));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        if (refreshTip == null) return;
        pullIcon.setVisibility(View.GONE);
        freshingIcon.setVisibility(View.VISIBLE);
        refreshTip.setText(getContext().getString(R.string.im_loading_more));
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        // Leaves the spinner showing and the tip text unchanged; the next onUIRefreshPrepare
        // restores the pull look.
        if (refreshTip == null) return;
        pullIcon.setVisibility(View.GONE);
        freshingIcon.setVisibility(View.VISIBLE);
        if (notifyComplete != null) {
            notifyComplete.onComplete();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator mPtrIndicator) {
        if (refreshTip == null) return;
        // Acts only on frames where the pull crosses the refresh offset, judged from the last and
        // current y positions. Example: with offset 100, last 105 and current 95 is a crossing
        // back below the offset, while last 95 and current 105 is a crossing past it.
        final int mOffsetToRefresh = ptrFrameLayout.getOffsetToRefresh();
        final int currentPos = mPtrIndicator.getCurrentPosY();
        final int lastPos = mPtrIndicator.getLastPosY();

        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            // Acts only while the finger is down and the frame is still preparing; the pull-down
            // prompt is shown whichever mode the frame is in.
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                refreshTip.setVisibility(View.VISIBLE);
                if (ptrFrameLayout.isPullToRefresh()) {
                    refreshTip.setText(getResources().getString(R.string.im_pulldown_to_loadmore));
                } else {
                    refreshTip.setText(getResources().getString(R.string.im_pulldown_to_loadmore));
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                // Past the offset, the release prompt appears only when the frame is not in
                // pull-to-refresh mode, where releasing is what starts loading.
                if (!ptrFrameLayout.isPullToRefresh()) {
                    refreshTip.setVisibility(View.VISIBLE);
                    refreshTip.setText(R.string.im_release_to_load_more);
                }
            }
        }
    }

    public void setNotifyComplete(NotifyComplete notifyComplete) {
        this.notifyComplete = notifyComplete;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Finds the children again after detach cleared them, so the callbacks work once more.
        pullIcon = (ImageView) findViewById(R.id.iv_pull_to_fresh);
        freshingIcon = (MyLoadingImageView) findViewById(R.id.iv_freshing);
        refreshTip = (TextView) findViewById(R.id.tv_refresh_tip);
    }

    /**
     * Views and the callback are dropped on detach and the views found again on attach; the UI
     * callbacks skip their work meanwhile.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pullIcon = null;
        freshingIcon = null;
        refreshTip = null;
        notifyComplete = null;
    }

    public interface NotifyComplete {
        void onComplete();
    }

}
