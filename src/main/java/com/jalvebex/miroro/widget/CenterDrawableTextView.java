/*
 * Centres a left compound drawable and its text as one block by shifting the canvas right before
 * the normal TextView drawing runs.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 适用于drawableLeft的情况，使图片和文字整体水平居中
 *
 */
public class CenterDrawableTextView extends TextView
{
	public CenterDrawableTextView(Context context)
	{
		super(context);
	}

	public CenterDrawableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CenterDrawableTextView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// getCompoundDrawables returns left, top, right and bottom in that order, so index 0 is
		// the left drawable; with no left drawable the view draws unshifted.
		Drawable[] drawables = getCompoundDrawables();
		if (drawables.length > 0)
		{
			Drawable drawableLeft = drawables[0];
			if (null != drawableLeft)
			{
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				float bodyWidth = textWidth + drawables[0].getIntrinsicWidth()
						+ drawablePadding;
				// Example: width 300, text 100, drawable 40 and padding 10 give a body of 150 and
				// a shift of 75.
				canvas.translate((getWidth() - bodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
