/*
 * A pull-down header for the cube ptr frame that drives a "load more" action. It inflates an
 * arrow, a loading spinner and a tip text. The PtrUIHandler callbacks switch between the arrow
 * with a pull-down prompt on prepare and the spinner with a loading prompt on begin. Position
 * changes swap the tip text when the pull crosses the frame's refresh offset. When loading
 * completes, the optional NotifyComplete listener is told.
 */
package tv.miroro.im.core.widget;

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

  private ImageView arrowImage;
  private MyLoadingImageView freshingImage;
  private TextView tipText;

  /**
   * This listener is optional; while it is null, completion is not reported to anyone.
   */
  private NotifyComplete notifyCompleteListener;

  public LoadMoreHeader(Context context) {
    this(context, null);
  }

  public LoadMoreHeader(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LoadMoreHeader(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Inflating with this as root attaches the layout's children here, so the findViewById calls
    // below search inside them.
    View view = LayoutInflater.from(getContext())
        .inflate(R.layout.im_custom_ptr_fresh_header, this);
    arrowImage = (ImageView) view.findViewById(R.id.iv_pull_to_fresh);
    freshingImage = (MyLoadingImageView) view.findViewById(R.id.iv_freshing);
    tipText = (TextView) view.findViewById(R.id.tv_refresh_tip);
  }

  @Override
  public void onUIReset(PtrFrameLayout frame) {

  }

  @Override
  public void onUIRefreshPrepare(PtrFrameLayout frame) {
    arrowImage.setVisibility(VISIBLE);
    freshingImage.setVisibility(GONE);
    tipText.setText(getContext().getString(R.string.im_pulldown_to_loadmore));
  }

  @Override
  public void onUIRefreshBegin(PtrFrameLayout frame) {
    arrowImage.setVisibility(GONE);
    freshingImage.setVisibility(VISIBLE);
    tipText.setText(getContext().getString(R.string.im_loading_more));
  }

  @Override
  public void onUIRefreshComplete(PtrFrameLayout frame) {
    // Completion leaves the spinner showing and the tip text unchanged; what follows is up to the
    // listener.
    arrowImage.setVisibility(GONE);
    freshingImage.setVisibility(VISIBLE);

    if (notifyCompleteListener != null) {
      notifyCompleteListener.onComplete();
    }
  }

  @Override
  public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
    int mOffsetToRefresh = frame.getOffsetToRefresh();
    int currentY = ptrIndicator.getCurrentPosY();
    int lastY = ptrIndicator.getLastPosY();
    // The tip changes only on the move that crosses the offset. With an offset of 100, going from
    // last 120 to current 95 crosses upward and shows the pull prompt. Going from last 90 to
    // current 105 crosses downward and shows the release prompt. Both cases apply only while the
    // finger is down and the status is PREPARE.
    if (currentY < mOffsetToRefresh && lastY >= mOffsetToRefresh) {
      if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
        tipText.setVisibility(VISIBLE);
        if (frame.isPullToRefresh()) {
          tipText.setText(getResources().getString(R.string.im_pulldown_to_loadmore));
        } else {
          tipText.setText(getResources().getString(R.string.im_pulldown_to_loadmore));
        }
      }
    } else if (currentY > mOffsetToRefresh && lastY <= mOffsetToRefresh) {
      if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
        // In pull-to-refresh mode the frame starts loading on reaching the offset without waiting
        // for release, so the release prompt is shown only in the other mode.
        if (!frame.isPullToRefresh()) {
          tipText.setVisibility(VISIBLE);
          tipText.setText(R.string.im_release_to_load_more);
        }
      }
    }
  }

  public void setNotifyComplete(NotifyComplete notifyComplete) {
    this.notifyCompleteListener = notifyComplete;
  }

  public interface NotifyComplete {
    void onComplete();
  }
}
