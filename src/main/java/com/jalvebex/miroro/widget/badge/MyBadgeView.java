/*
 * A badge TextView that attaches itself to a target view and toggles its own visibility. It either
 * wraps the target in a new FrameLayout or goes inside one tab of a TabWidget. With a target, init
 * leaves the badge GONE inside the wrap; with no target, it shows the badge at once. show
 * positions the badge by badgePosition and adds a rounded background built on first show, while
 * hide sets the badge GONE and clears its own flag.
 */
package com.jalvebex.miroro.widget.badge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class MyBadgeView extends TextView 
{
	/**
	 * When non-null, createBadgeBackground returns this instead of building a new shape.
	 */
	ShapeDrawable backgroundDrawable;
	private Context context;
	private View target;
	private int targetIndex;
	private boolean isShowing;
	private int badgePosition;
	private int horizontalMargin;
	private int verticalMargin;
	private int badgeFillColor;
	private ShapeDrawable badgeBackground;
	/**
	 * Shared by every instance; each init overwrites both.
	 */
	private static Animation showAnimation;
	private static Animation hideAnimation;
	
	private static final int badgeColor = 0xffff0000;
	
	public MyBadgeView(Context context, View target) 
	{
		// Uses the platform TextView style and tab index 0.
		this(context, null, android.R.attr.textViewStyle, target, 0);
	}
	
	public MyBadgeView(Context context, AttributeSet attrs, int defStyle, View target, int tabIndex) 
	{
		super(context, attrs, defStyle);
		init(context, target, tabIndex);
	}
	
	private void init(Context context, View target, int tabIndex)
	{
		this.context = context;
		this.target = target;
		this.targetIndex = tabIndex;
		
		//apply defaults
		badgePosition = POSITION_TOP_RIGHT;
		// Margins and padding are 5dp truncated to whole pixels, so at density 1.5 they come to
		// 7.5, giving 7 px.
		horizontalMargin = dipToPixels(5);
		verticalMargin = horizontalMargin;
		badgeFillColor = badgeColor;
		
		setTypeface(Typeface.DEFAULT_BOLD);
		int paddingPixels= dipToPixels(5);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTextColor(Color.WHITE);
		
		showAnimation= new AlphaAnimation(0, 1);
		showAnimation.setInterpolator(new DecelerateInterpolator());
		showAnimation.setDuration(200);
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setInterpolator(new AccelerateInterpolator());
		hideAnimation.setDuration(200);
		
		isShowing = false;
		
		// 有目标 View 时把它包进新的 FrameLayout，否则直接显示
		if (this.target != null) 
		{
			wrapTarget(this.target);
		}
		else 
			show();
	}
	
	private void wrapTarget(View target) 
	{
		// Params and parent are read before the target is moved, so the container can take its
		// exact slot.
		ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
		ViewParent parentView = target.getParent();

		FrameLayout container = new FrameLayout(context);
		if (target instanceof TabWidget) 
		{
			// For a TabWidget the badge goes inside the chosen tab view, which must be a
			// ViewGroup; the tab view itself is not moved.
			target = ((TabWidget)target).getChildTabViewAt(targetIndex);
			this.target = target;
			
			((ViewGroup) target).addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Stays hidden until show is called.
			this.setVisibility(View.GONE);
			container.addView(this);
		} 
		else 
		{
			// Here the target must have a ViewGroup parent. The container takes the target's index
			// and layout params, and the target is re-added inside it with default params. The
			// badge is added last, so it draws over the target.
			ViewGroup group = (ViewGroup) parentView;
			int index = group.indexOfChild(target);
			group.removeView(target);
			
			group.addView(container, index, layoutParams);

			container.addView(target);

			this.setVisibility(View.GONE);
			container.addView(this);

			group.invalidate();
		}

	}
	
	public void show() 
	{
		showInternal(false, null);
	}

	public void hide() 
	{
		hideInternal(false, null);
	}
	
	private void showInternal(boolean animate, Animation anim) 
	{
		// A background is built only when none is set, so a background the caller set is kept.
		if (getBackground() == null) 
		{
			if (badgeBackground == null) 
			{
				badgeBackground = createBadgeBackground();
			}
			setBackgroundDrawable(badgeBackground);
		}

		// Layout params are rebuilt on every show, so a setBadgePosition change takes effect on
		// the next show.
		applyLayoutParams();

		if (animate) 
		{
			this.startAnimation(anim);
		}
		setVisibility(View.VISIBLE);
		isShowing = true;
	}
	
	private void hideInternal(boolean animate, Animation anim) 
	{
		setVisibility(View.GONE);
		if (animate) this.startAnimation(anim);

		isShowing = false;
	}
	
	private ShapeDrawable createBadgeBackground() 
	{
		if (null != backgroundDrawable)
		{
			return backgroundDrawable;
		}
		else
		{
			// Each corner gets an 8dp radius, for example 16 px at density 2; the null inset
			// arguments make a filled shape rather than a ring.
			int radius = dipToPixels(8);
			float[] radiusArray = new float[] { radius ,radius, radius, radius, radius, radius, radius, radius};   
		    RoundRectShape roundRect = new RoundRectShape(radiusArray, null, null);
			ShapeDrawable bg = new ShapeDrawable(roundRect);
			bg.getPaint().setColor(badgeFillColor);
		    return bg;
		}
	}

	private void applyLayoutParams() 
	{
		// These params are applied only with no parent yet or a FrameLayout parent, which the wrap
		// container is. An unknown position leaves gravity unset and all margins at zero.
		if (getParent() != null && !(getParent() instanceof FrameLayout)) 
		{
			return;
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) 
		{
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(horizontalMargin, verticalMargin, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, verticalMargin, horizontalMargin, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(horizontalMargin, 0, 0, verticalMargin);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, horizontalMargin, verticalMargin);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			break;
		default:
			break;
		}
		setLayoutParams(lp);
	}
	
	@Override
	public boolean isShown()
	{
		// Returns the flag set by show and hide rather than checking the view tree, so a badge
		// whose parent is hidden still reports true after show.
		return isShowing;
	}
	
	public void setBadgePosition(int layoutPosition) 
	{
		this.badgePosition = layoutPosition;
	}
	
	private int dipToPixels(int dip) 
	{
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		return (int) px;
	}
	/**
	 * Badge position: center of the target view
	 */
	public static final int POSITION_CENTER = 5;
	/** Badge position: top-left corner of the target view */
	public static final int POSITION_TOP_LEFT = 1;
	/** Badge position: top-right corner of the target view */
	public static final int POSITION_TOP_RIGHT = 2;
	/** Badge position: bottom-left corner of the target view */
	public static final int POSITION_BOTTOM_LEFT = 3;

	/** Badge position: bottom-right corner of the target view */
	public static final int POSITION_BOTTOM_RIGHT = 4;

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		// The animations are static, so clearing them here affects every badge, not just this one.
		showAnimation = null;
		hideAnimation = null;
		context = null;
		target = null;
		// A later show keeps the background already set on the view, since it builds one only when
		// none is set.
		badgeBackground = null;
	}
}
