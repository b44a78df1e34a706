package tv.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be switched off (the pages still change through setCurrentItem). */
public class KasViewPager extends ViewPager {

    private boolean locked;

    public KasViewPager(Context context) {
        super(context);
    }

    public KasViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With noFocus the pages take no focus, so a focus change inside them cannot scroll the pager. */
    public void setNoFocus(boolean noFocus) {
        setDescendantFocusability(noFocus ? FOCUS_BLOCK_DESCENDANTS : FOCUS_BEFORE_DESCENDANTS);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !locked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !locked && super.onTouchEvent(event);
    }
}
