/*
 * Lets a horizontal pager take a gesture only once it is clearly sideways, and drops touches
 * inside a given rectangle. dispatchTouchEvent tests the rectangle first, so those touches never
 * reach interception. onInterceptTouchEvent stores the down point, compares each move's travel in
 * x and y, and on the first clearly horizontal move starts intercepting until the next down or up.
 */
package tv.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Parent pager that intercepts clearly horizontal drags and ignores touches inside the surface area.
 */
public class KasParentViewPager extends ViewPager {
    /**
     * System touch slop in pixels, scaled for screen density; x travel at or below it never starts
     * a drag.
     */
    private final int touchSlop;
    private float downY, downX;
    /**
     * Once set, every move is intercepted without recomputing offsets; a down or up clears it.
     */
    private boolean isDragging;

    private int[] surfaceLoc;

    public KasParentViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public KasParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = ev.getY();
                downX = ev.getX();
                isDragging = false;
                result = super.onInterceptTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isDragging) {
                    float y = ev.getY();
                    float x = ev.getX();
                    float offsetX = Math.abs(x - downX);
                    float offsetY = Math.abs(y - downY);
                    // Example with touchSlop 24: offsets x 40, y 15 pass (40 > 24 and 20 > 15),
                    // while x 40, y 25 fail because half of 40 is not above 25.
                    if (offsetX > touchSlop && offsetX * 0.5f > offsetY) {
                        isDragging = true;
                        result = true;
                    } else {
                        isDragging = false;
                        result = super.onInterceptTouchEvent(ev);
                    }
                } else {
                    result = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                isDragging = false;
                result = super.onInterceptTouchEvent(ev);
                break;
            }
            default: {
                result = super.onInterceptTouchEvent(ev);
                break;
            }
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // surfaceLoc is {left, right, top, bottom}; touches inside it are not handled here
        if (surfaceLoc != null && (ev.getX() >= surfaceLoc[0] && ev.getX() <= surfaceLoc[1] && ev.getY() >= surfaceLoc[2] && ev.getY() <= surfaceLoc[3])) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Null or any array whose length is not four is ignored, so an earlier rectangle stays and
     * cannot be cleared here; the array is stored by reference.
     */
    public void setSurfaceLoc(int[] surfaceLoc) {
        if (surfaceLoc != null && surfaceLoc.length == 4) {
            this.surfaceLoc = surfaceLoc;
        }
    }
}
