/*
 * Base layout for mini views: it finds a shared empty/loading block in an inflated view and routes
 * network callbacks to hooks in subclasses. Subclasses pass their inflated root to initViews, then
 * call showLoading to hide the empty image and text, show the spinner and reset the adapter's load
 * state. The shared callback forwards onStart, onSuccess and onFailure to onRetry, onDataLoaded
 * and onError, but only while the context is set and its Activity is not finishing. Detaching from
 * the window drops every view, adapter, context and callback reference, so none of them can be
 * used afterwards.
 */
package com.jalvebex.miroro.player.ui.miniview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.ui.ItemAdapter;

import org.json.JSONObject;

import tv.miroro.zues.utils.ViewUtils;
import com.jalvebex.miroro.widget.MyLoadingImageView;

public abstract class RelativeLayout_Base extends RelativeLayout
{
	protected ImageView emptyImage = null;
	protected boolean isEmptyShown = false;
	protected TextView emptyText = null;
	protected MyLoadingImageView loadingImage = null;
	private View divider = null;
	protected Context context;
	protected View emptyLayout = null;
	protected ItemAdapter listener;

	public RelativeLayout_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public RelativeLayout_Base(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * The text, spinner and divider are looked up only when iv_empty exists, so a layout without
	 * it leaves all three null while emptyLayout may still be set.
	 */
	protected void initViews(View view)
	{
		emptyLayout = ViewUtils.findView(view, R.id.rl_empty);
		emptyImage = (ImageView) ViewUtils.findView(view, R.id.iv_empty);
		if (emptyImage != null)
		{
			emptyImage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onEmptyClick();
				}
			});
			emptyText = (TextView) ViewUtils.findView(view, R.id.tv_empty);
			loadingImage = (MyLoadingImageView) ViewUtils.findView(view, R.id.iv_loading);
			divider = ViewUtils.findView(view, R.id.line);
		}
	}

	/**
	 * 显示loading
	 */
	public void showLoading()
	{
		if (listener != null)
		{
			listener.setLoadState(0);
			listener.notifyDataSetChanged();
		}
		// Checking loadingImage alone is enough here because initViews assigns it in the same
		// branch as emptyImage and emptyText.
		if (loadingImage != null)
		{
			emptyImage.setVisibility(View.GONE);
			loadingImage.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}
	}
	
	protected abstract void onRetry();

	protected abstract void onError(int nEventID, String strErr);

	protected abstract void onDataLoaded(JSONObject json);

	protected abstract void onEmptyClick();

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		this.emptyImage = null;
		this.listener = null;
		this.emptyText = null;
		this.loadingImage = null;
		this.divider = null;
		this.emptyLayout = null;
		this.context = null;
		this.callback = null;
	}

	/**
	 * A callback still held by a running request does nothing once detaching has cleared the
	 * context or once the Activity is finishing. The context must be an Activity, since it is cast
	 * before isFinishing is called.
	 */
	protected JsonCallback callback = new JsonCallback()
	{

		@Override
		public void onFailure(int nEventID, String strErr)
		{
			if (context != null && !((Activity) context).isFinishing())
				onError(nEventID, strErr);
		}

		@Override
		public void onSuccess(String jsonObj, JSONObject json)
		{
			if (context != null && !((Activity) context).isFinishing())
				onDataLoaded(json);
		}

		@Override
		public void onStart()
		{
			if (context != null && !((Activity) context).isFinishing())
				onRetry();
		}

	};
}
