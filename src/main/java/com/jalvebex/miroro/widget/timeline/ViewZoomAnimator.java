/*
 * Runs a zoom transition between a small view in a list and a larger target view: zoomIn grows
 * targetView from the tapped item's rectangle to sourceView's visible rectangle, and zoomOut
 * shrinks it back onto the list child at a given adapter position. zoomIn must run before zoomOut,
 * since it records the list parent and sets the target's pivot to its top-left corner, which the
 * return scale depends on. One animator runs at a time; starting a new one cancels the old, and a
 * cancel reports end to the callback just like a normal finish.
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

public class ViewZoomAnimator
{
	private View sourceView;
	private View targetView;
	private float scale;
	private ZoomCallback callback;
	private Animator runningAnimator;
	/**
	 * Length in milliseconds of both the grow and the shrink animations.
	 */
	private int duration = 300;
	/**
	 * Scale at which the target exactly covers the item rectangle; zoomOut animates back to it.
	 */
	private float initialScale;
	private Rect sourceRect;
	private ViewGroup parent;

	public ViewZoomAnimator(View sourceView, View targetView)
	{
		this.sourceView = sourceView;
		this.targetView = targetView;
	}

	public void setZoomCallback(ZoomCallback callback)
	{
		this.callback = callback;
	}

	public void zoomIn(View srcView)
	{
		// prepareForPosition later casts this parent to an AdapterView, so srcView must be a
		// direct child of one.
		parent=(ViewGroup)srcView.getParent();
		if (runningAnimator != null)
		{
			runningAnimator.cancel();
			runningAnimator = null;
		}
		sourceRect = new Rect();
		Rect scrUrl = new Rect();
		Point globalOffset = new Point();
		srcView.getGlobalVisibleRect(sourceRect);
		sourceView.getGlobalVisibleRect(scrUrl, globalOffset);
		// Shifts both rectangles by sourceView's global offset, so they share one origin with the
		// target's x and y.
		sourceRect.offset(-globalOffset.x, -globalOffset.y);
		scrUrl.offset(-globalOffset.x, -globalOffset.y);
		fitRect(scrUrl);
		targetView.setVisibility(View.VISIBLE);
		AnimatorSet transition = new AnimatorSet();
		// A one-millisecond set applies the top-left pivot and full alpha at once, since a
		// fade-out from zoomOut may have left alpha at 0.1.
		transition.setDuration(1);
		transition.play(ObjectAnimator.ofFloat(targetView, "pivotX", 0f)).with(ObjectAnimator.ofFloat(targetView, "pivotY", 0f)).with(ObjectAnimator.ofFloat(targetView, "alpha", 1f));
		transition.start();
		animateView(targetView, sourceRect, scrUrl, scale);
		initialScale = scale;
	}

	/**
	 * Turns sourceRect into the rectangle the target covers when scaled by scale, centered on the
	 * item, so the image keeps its aspect ratio.
	 */
	private void fitRect(Rect scrUrl)
	{
		//切割和缩放，保持比例不失真
		float iWidth = (float) scrUrl.width() / (float) scrUrl.height();
		float fWidth = (float) sourceRect.width() / (float) sourceRect.height();
		if (iWidth > fWidth)
		{
			scale = (float) sourceRect.height() / (float) scrUrl.height();
			// E.g. scrUrl 1000x500 and sourceRect 200x200: scale is 200/500 = 0.4, deltaW = (400 -
			// 200) / 2 = 100, so sourceRect widens by 100 each side to 400 wide.
			float deltaW = (scale * scrUrl.width() - sourceRect.width()) / 2f;
			sourceRect.left = (int) (sourceRect.left - deltaW);
			sourceRect.right = (int) (deltaW + sourceRect.right);
		}
		else
		{
			scale = (float) sourceRect.width() / (float) scrUrl.width();
			float deltaH = (scale * scrUrl.height() - sourceRect.height()) / 2f;
			sourceRect.top = (int) (sourceRect.top - deltaH);
			sourceRect.bottom = (int) (deltaH + sourceRect.bottom);
		}
	}

	public void animateView(View targetView, Rect startBounds, Rect finalBounds, float startScale)
	{
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(targetView, "x", startBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(targetView, "y", startBounds.top, finalBounds.top)).with(
				ObjectAnimator.ofFloat(targetView, "scaleX", startScale, 1f)).with(ObjectAnimator.ofFloat(targetView, "scaleY", startScale, 1f));
		set.setDuration(duration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				runningAnimator = null;
				if (callback != null)
				{
					callback.onZoomInEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				// A cancel, as when zoomOut interrupts this zoom, still reports onZoomInEnd before
				// the zoom-out starts.
				runningAnimator = null;
				if (callback != null)
				{
					callback.onZoomInEnd();
				}
			}
		});
		set.start();
		runningAnimator = set;
	}

	public boolean prepareForPosition(int position)
	{
		AdapterView<?> parentView = (AdapterView<?>) parent;
		int firstPosition = parentView.getFirstVisiblePosition();
		// Child index is the adapter position minus the first visible one; a row scrolled off
		// screen gives no child.
		View scrUrlView = parent.getChildAt(position - firstPosition);
		sourceRect = new Rect();
		Rect scrUrl = new Rect();
		Point globalOffset = new Point();
		try
		{
			scrUrlView.getGlobalVisibleRect(sourceRect);
		}
		catch(Exception e)
		{
			// A missing child throws on the call above and lands here, so zoomOut falls back to a
			// fade.
			return false;
		}
		sourceView.getGlobalVisibleRect(scrUrl, globalOffset);
		sourceRect.offset(-globalOffset.x, -globalOffset.y);
		scrUrl.offset(-globalOffset.x, -globalOffset.y);
		fitRect(scrUrl);
		initialScale = scale;
		return true;
	}

	public void zoomOut(int position)
	{
		// Cancelling fires that animator's cancel listener, so its end callback runs before this
		// transition starts.
		if (runningAnimator != null)
		{
			runningAnimator.cancel();
		}
		AnimatorSet transition = new AnimatorSet();
		if (prepareForPosition(position))
		{
			transition.play(ObjectAnimator.ofFloat(targetView, "x", sourceRect.left)).with(ObjectAnimator.ofFloat(targetView, "y", sourceRect.top)).with(ObjectAnimator.ofFloat(targetView, "scaleX", initialScale)).with(
					ObjectAnimator.ofFloat(targetView, "scaleY", initialScale));
		}
		else
		{
			// With no item to return to, the target just fades and is then hidden.
			transition.play(ObjectAnimator.ofFloat(targetView, "alpha", 0.1f));
		}
		transition.setDuration(duration);
		transition.setInterpolator(new DecelerateInterpolator());
		transition.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Both end and cancel hide the target, so it ends up GONE however the transition
				// stops.
				targetView.clearAnimation();
				targetView.setVisibility(View.GONE);
				runningAnimator = null;
				if (callback != null)
				{
					callback.onZoomOutEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				targetView.clearAnimation();
				targetView.setVisibility(View.GONE);
				runningAnimator = null;
				if (callback != null)
				{
					callback.onZoomOutEnd();
				}
			}
		});
		transition.start();
		runningAnimator = transition;
	}

	/**
	 * 缩放动画回调
	 */
	public interface ZoomCallback
	{
		void onZoomInEnd();

		void onZoomOutEnd();
	}
}
