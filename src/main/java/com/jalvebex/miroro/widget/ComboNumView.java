/*
 * Shows a positive number as a row of digit images after a leading image tagged "x". Child 0 is
 * that leading image, added in initView; children 1 onward hold digits, are reused across
 * setNumber calls, and surplus ones are hidden. Digit images are looked up by resource name and
 * kept in a static map of weak references shared by every instance. The map is dropped when the
 * live-instance count falls to zero on detach.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 连击数字View
 * 
 * 
 * 
 */
public class ComboNumView extends LinearLayout
{
	protected Context context;
	/**
	 * Shared by all instances. It is null until the first lookup and again after clearCache, so
	 * loadDigitDrawable recreates it lazily.
	 */
	private static HashMap<String, WeakReference<Drawable>> drawableCache;
	/**
	 * Incremented once per constructed instance and decremented once per detach. It is clamped at
	 * zero, so the cache is cleared once the last view leaves.
	 */
	private static int instanceCount = 0;

	public ComboNumView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public ComboNumView(Context context)
	{
		this(context, null);
	}

	/**
	 * 初始化view
	 * 
	 * @param context
	 */
	private void initView(Context context)
	{
		instanceCount++;
		this.context = context;
		setOrientation(HORIZONTAL);
		ImageView iv = new ImageView(this.context);
		iv.setBackgroundResource(R.drawable.icon_x_n);
		iv.setTag("x");
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = AppUtils.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, this.context);
		addView(iv, params);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		instanceCount--;
		if (instanceCount <= 0)
		{
			instanceCount = 0;
			clearCache();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 释放资源
	 */
	public void clearCache()
	{
		if (null != drawableCache)
		{
			drawableCache.clear();
			drawableCache = null;
		}
	}

	/**
	 * 设置显示的连击数
	 * 
	 * @param num
	 */
	public void setNumber(int num)
	{
		// Zero or a negative number hides the whole view instead of drawing digits.
		if (num <= 0)
		{
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		String numStr = String.valueOf(num);
		int length = numStr.length();
		for (int i = 0; i < length; i++)
		{
			String numb = numStr.substring(i, i + 1);
			Drawable drawable = loadDigitDrawable(numb);
			if (null != drawable)
			{
				// Digit i sits at child i+1 because child 0 is the leading image. A digit with no
				// drawable leaves its slot unchanged.
				View view = getChildAt(i + 1);
				if (null == view)
				{
					ImageView iv = new ImageView(context);
					iv.setBackgroundDrawable(drawable);
					addView(iv);
				}
				else
				{
					ImageView iv = (ImageView) view;
					iv.setBackgroundDrawable(drawable);
					iv.setVisibility(View.VISIBLE);
				}
			}
		}
		int childCount = getChildCount();
		// Example: showing 123 and then 7 updates child 1 and hides children 2 and 3.
		for (int j = length + 1; j < childCount; j++)
		{
			View childView = getChildAt(j);
			if (null != childView)
			{
				childView.setVisibility(GONE);
			}
		}
	}

	/**
	 * 从cache中获取已经加载的数字图片
	 * 
	 * @param digitName
	 *            数字名称
	 * @return
	 */
	private Drawable loadDigitDrawable(String digitName)
	{
		if (null == drawableCache)
		{
			drawableCache = new HashMap<String, WeakReference<Drawable>>();
		}
		Drawable dr = null;
		WeakReference<Drawable> wrDr = drawableCache.get(digitName);
		if (null != wrDr)
		{
			// The weak reference may already have been cleared by the garbage collector, and in
			// that case the image is loaded again.
			dr = wrDr.get();
		}
		if (dr != null)
		{
			return dr;
		}
		// getIdentifier returns 0 when no drawable named icon_<digit> exists, which makes this
		// method return null.
		int MaxDigitResId = context.getResources().getIdentifier(
				"icon_" + digitName, "drawable", context.getPackageName());
		if (MaxDigitResId > 0)
		{
			dr = ContextCompat.getDrawable(context, MaxDigitResId);
			if (dr != null)
			{
				drawableCache.put(digitName, new WeakReference<Drawable>(dr));
				return dr;
			}
		}
		return null;
	}
}
