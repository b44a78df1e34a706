/*
 * Animates a zoom view between a thumbnail inside an AdapterView and the full area of a source
 * view. zoomIn measures both in the source view's coordinates, widens the thumbnail rectangle to
 * the source's aspect ratio to get a start scale, then moves and scales the zoom view up to full
 * size; zoomOut returns it to the thumbnail's rectangle, or only fades it when the thumbnail is
 * off screen. The thumbnail's parent, fitted rectangle and scale come from zoomIn, so zoomIn must
 * run first, and a running animation is cancelled before a new one starts.
 */
package com.jalvebex.miroro.widget.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;

public class ZoomHelper {
    /**
     * Thumbnail rectangle in sourceView coordinates, stretched to the source's aspect ratio.
     */
    private Rect targetRect;
    private float scale;
    /**
     * Scale at which the full-size zoom view matches targetRect; zoomOut ends at it.
     */
    private float fitScale;
    private int duration = 300;
    private Animator runningAnimator;
    private View sourceView;
    private View zoomView;
    /**
     * Captured in zoomIn and read as an AdapterView in updateTargetRect.
     */
    private ViewGroup parent;
    private OnZoomListener listener;

    public ZoomHelper(View sourceView, View zoomView) {
        this.sourceView = sourceView;
        this.zoomView = zoomView;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.listener = listener;
    }

    public void zoomIn(View targetView) {
        parent = (ViewGroup) targetView.getParent();
        if (null != runningAnimator) {
            runningAnimator.cancel();
            runningAnimator = null;
        }
        //获取缩放前的rect
        targetRect = new Rect();
        Rect targetBounds = new Rect();
        final Point startOffset = new Point();
        targetView.getGlobalVisibleRect(targetRect);
        sourceView.getGlobalVisibleRect(targetBounds, startOffset);
        // Subtracting sourceView's global offset puts both rectangles in sourceView's coordinates.
        targetRect.offset(-startOffset.x, -startOffset.y);
        targetBounds.offset(-startOffset.x, -startOffset.y);
        //把把targetRect的比例修改成和startBound一致,获得缩放比例scale
        fitTargetRect(targetBounds);
        //显示缩放图片
        zoomView.setVisibility(View.VISIBLE);
        //设置锚点
        AnimatorSet setAnchor = new AnimatorSet();
        setAnchor.setDuration(1);
        // Pivot at the top-left makes scaling grow from the corner the x and y animations move;
        // alpha returns to 1 because the off-screen zoomOut leaves it at 0.1.
        setAnchor.play(ObjectAnimator.ofFloat(zoomView, "pivotX", 0))
                .with(ObjectAnimator.ofFloat(zoomView, "pivotY", 0))
                .with(ObjectAnimator.ofFloat(zoomView, "alpha", 1f));
        setAnchor.start();
        //开始执行动画
        animateZoom(zoomView, targetRect, targetBounds, scale);
        fitScale = scale;//记录起始比例

    }

    //根据startRect的宽高比例缩放targetRect区域
    private void fitTargetRect(Rect bounds) {
        // E.g. bounds 1000x500 (ratio 2) against target 200x200 (ratio 1) take this branch: scale
        // 200/500 = 0.4, bias (400 - 200)/2 = 100, so target becomes 400x200 around the same
        // centre. The float bias is truncated by the compound assignment on the int fields.
        if (bounds.width() / (float) bounds.height() > targetRect.width() / (float) targetRect.height()) {
            scale = targetRect.height() / (float) bounds.height();
            float bias = (bounds.width() * scale - targetRect.width()) / 2;
            targetRect.left -= bias;
            targetRect.right += bias;
        } else {
            scale = targetRect.width() / (float) bounds.width();
            float bias = (bounds.height() * scale - targetRect.height()) / 2;
            targetRect.top -= bias;
            targetRect.bottom += bias;
        }
    }

    //开始执行缩放动画
    public void animateZoom(View view, Rect startRect, Rect endRect, float startScale) {
        //执行动画
        AnimatorSet zoomAnimator = new AnimatorSet();
        zoomAnimator
                .play(ObjectAnimator.ofFloat(view, "x", startRect.left, endRect.left))
                .with(ObjectAnimator.ofFloat(view, "y", startRect.top, endRect.top))
                .with(ObjectAnimator.ofFloat(view, "scaleX", startScale, 1f))
                .with(ObjectAnimator.ofFloat(view, "scaleY", startScale, 1f));
        zoomAnimator.setDuration(duration);
        zoomAnimator.setInterpolator(new DecelerateInterpolator());
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimator = null;
                if (null != listener)
                    listener.onZoomInEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                runningAnimator = null;
                if (null != listener)
                    listener.onZoomInEnd();
            }
        });
        zoomAnimator.start();
        runningAnimator = zoomAnimator;
    }

    public boolean updateTargetRect(int targetPosition) {
        AdapterView adapterView = (AdapterView) parent;
        int startPosition = adapterView.getFirstVisiblePosition();
        // Child index is relative to the first visible item; e.g. first visible 10 and position 12
        // give child 2. An off-screen position gives a null child, whose exception below is caught
        // and returned as false.
        View targetView = parent.getChildAt(targetPosition - startPosition);
        //获取缩放前的rect
        targetRect = new Rect();
        Rect targetBounds = new Rect();
        final Point startOffset = new Point();
        try {
            targetView.getGlobalVisibleRect(targetRect);
        } catch (Exception e) {
            return false;
        }
        sourceView.getGlobalVisibleRect(targetBounds, startOffset);
        targetRect.offset(-startOffset.x, -startOffset.y);
        targetBounds.offset(-startOffset.x, -startOffset.y);
        //把把targetRect的比例修改成和startBound一致,获得缩放比例scale
        fitTargetRect(targetBounds);
        fitScale = scale;//记录起始比例
        return true;
    }


    public void zoomOut(int targetPosition) {
        // The thumbnail is measured again since the list may have scrolled after zoomIn; a false
        // result selects the fade.
        zoomOut(updateTargetRect(targetPosition));
    }

    /** A tap on the zoomed view: back into the view it was zoomed from (zoomIn's). */
    public void onViewClick() {
        zoomOut(null != targetRect);
    }

    private void zoomOut(boolean targetVisible) {
        if (null != runningAnimator) {
            // Cancelling an unfinished zoom-in fires its cancel callback, so the listener still
            // gets onZoomInEnd.
            runningAnimator.cancel();
        }
        AnimatorSet zoomAnimator = new AnimatorSet();
        if (targetVisible) {//缩略图可见
            // Single-value animators start from the view's current position and scale, so an
            // interrupted zoom-in reverses from where it stopped.
            zoomAnimator
                    .play(ObjectAnimator.ofFloat(zoomView, "x", targetRect.left))
                    .with(ObjectAnimator.ofFloat(zoomView, "y", targetRect.top))
                    .with(ObjectAnimator.ofFloat(zoomView, "scaleX", fitScale))
                    .with(ObjectAnimator.ofFloat(zoomView, "scaleY", fitScale));
        } else {//缩略图不可见
            zoomAnimator.play(ObjectAnimator.ofFloat(zoomView, "alpha", 0.1f));
        }
        zoomAnimator.setDuration(duration);
        zoomAnimator.setInterpolator(new DecelerateInterpolator());
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomView.clearAnimation();
                // Hidden on both end and cancel, so an interrupted zoom-out does not leave the
                // view partly scaled on screen.
                zoomView.setVisibility(View.GONE);
                runningAnimator = null;
                if (null != listener)
                    listener.onZoomOutEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                zoomView.clearAnimation();
                zoomView.setVisibility(View.GONE);
                runningAnimator = null;
                if (null != listener)
                    listener.onZoomOutEnd();
            }
        });
        zoomAnimator.start();
        runningAnimator = zoomAnimator;

    }

    public interface OnZoomListener {
        void onZoomInEnd();

        void onZoomOutEnd();
    }
}
