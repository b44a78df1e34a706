/*
 * Combines a bubble FlakeView, a frame-by-frame animation on iv_loading and a sliding stroked
 * title into one overlay that starts hidden. showTitle sets the text, restarts the frame sequence
 * and stretches the text slide to the sequence's total length. release stops both animations and
 * runs automatically when the view is detached.
 */
package com.jalvebex.miroro.widget.flake;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.R;
import tv.miroro.record.customview.view.StrokeTextView;

/**
 * 带+动画的flake 
 */
public class FlakePlusAnimView extends RelativeLayout
{
	//当前的frame ids
	private final int[] frameIds = new int[] {
			R.drawable.zhenzhu_1,
			R.drawable.zhenzhu_2,
			R.drawable.zhenzhu_3,
			R.drawable.zhenzhu_4,
			R.drawable.zhenzhu_5,
			R.drawable.zhenzhu_6,
			R.drawable.zhenzhu_7,
			R.drawable.zhenzhu_8,
			R.drawable.zhenzhu_9,
			R.drawable.zhenzhu_10,
			R.drawable.zhenzhu_11,
			R.drawable.zhenzhu_12,
			R.drawable.zhenzhu_13,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_14,
			R.drawable.zhenzhu_15,
			R.drawable.zhenzhu_34,
			R.drawable.zhenzhu_35,
			R.drawable.zhenzhu_36,
			R.drawable.zhenzhu_37,
			R.drawable.zhenzhu_38,
			R.drawable.zhenzhu_39,
			R.drawable.zhenzhu_40
	};

	private FlakeView flakeView;
	/**
	 * Recreated on every showTitle; any earlier instance is stopped first so its pending frames
	 * stop changing iv_loading.
	 */
	private SceneAnimation sceneAnim;
	/**
	 * Attached to each new SceneAnimation, so setPlayListener must be called before showTitle to
	 * take effect.
	 */
	private SceneAnimation.OnFramePlayListener playListener;

	public FlakePlusAnimView(Context context)
	{
		super(context);
		initView();
	}
	
	private void initView()
	{
		inflate(getContext(), R.layout.flakeplusanim, this);
		flakeView = (FlakeView)findViewById(R.id.flake);
		setVisibility(GONE);
	}

	public void setPlayListener(SceneAnimation.OnFramePlayListener l)
	{
		playListener = l;
	}

	public void showTitle(CharSequence sIn)
	{
		StrokeTextView tv=(StrokeTextView)findViewById(R.id.tv_title);
		if (tv != null)
		{
			tv.setText(sIn);
			Animation textSlide = AnimationUtils.loadAnimation(getContext(), R.anim.text_slide);

			ImageView iv = (ImageView)findViewById(R.id.iv_loading);
			int frameDuration = getContext().getResources().getInteger(R.integer.zhenzhu_ani_duration);
			if (sceneAnim != null)
			{
				sceneAnim.stop();
				sceneAnim = null;
			}
			// frameIds holds 40 entries, so with uniform timing the sequence lasts 40 times
			// frameDuration, for example 2000 ms for a 50 ms value.
			sceneAnim = new SceneAnimation(iv, frameIds, frameDuration);
			if (playListener != null)
			{
				sceneAnim.setListener(playListener);
			}
			sceneAnim.start();

			long totalDuration = sceneAnim.getTotalDuration();
			// A zero total keeps the duration defined in the text_slide resource.
			if (totalDuration > 0)
			{
				textSlide.setDuration(totalDuration);
			}
			tv.startAnimation(textSlide);
		}
	}
	/**
	 * Stops the bubble animator and the frame sequence and drops both references; showTitle can
	 * still build a new frame sequence afterwards.
	 */
	public void release()
	{
		if (flakeView != null)
		{
			flakeView.stop();
			flakeView = null;
		}
		if (sceneAnim != null)
		{
			sceneAnim.stop();
			sceneAnim = null;
		}
	}
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

	}
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		release();
	}
	
}
