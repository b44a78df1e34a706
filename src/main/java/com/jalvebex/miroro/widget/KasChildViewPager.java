/*
 * Lets this pager keep horizontal drags it can use and hands other drags to its parent. On
 * touch-down the parent may not intercept. On the first page a leftward move keeps the gesture and
 * a rightward move releases it to the parent; on the last page the directions are reversed. Once
 * kept, a gesture stays with the pager until the finger lifts, and then all flags reset.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KasChildViewPager extends ViewPager {

    private float lastX;
    private boolean leftOverscroll, rightOverscroll;

    public KasChildViewPager(Context context) {
        this(context, null);
    }

    public KasChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN:
				//按住事件发生后执行代码的区域
				getParent().requestDisallowInterceptTouchEvent(true);
				lastX = ev.getX();
				break;

			case MotionEvent.ACTION_MOVE:
				//移动事件发生后执行代码的区域
				if (getCurrentItem() == 0) {
					// lastX greater than the current x means the finger moved left.
					if (lastX > ev.getX() || leftOverscroll) {
						leftOverscroll = true;
						lastX = ev.getX();
						getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				} else if (getCurrentItem() == getAdapter().getCount() - 1) {
					if (lastX < ev.getX() || rightOverscroll) {
						rightOverscroll = true;
						lastX = ev.getX();
						getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				//松开事件发生后执行代码的区域
				getParent().requestDisallowInterceptTouchEvent(false);
				lastX = ev.getX();
				leftOverscroll = false;
				rightOverscroll = false;
				break;

			default:
				break;

		}
		super.dispatchTouchEvent(ev);
		// Returns true for every event, whatever the pager did with it.
		return true;
	}
}
