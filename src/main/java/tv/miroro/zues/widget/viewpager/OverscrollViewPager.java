/*
 * Reports an overscroll when the user drags left while the last page is shown. dispatchTouchEvent
 * stores the raw screen position of each down. On each move, onTouchEvent compares that position
 * with the current one and then replaces it, so each check uses the travel since the previous
 * event. A leftward move past the slop that is wider than tall fires the listener, and a flag
 * blocks further calls for two seconds.
 */
package tv.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class OverscrollViewPager extends ViewPager {

    /**
     * Last touch position in raw screen coordinates; set on down in dispatchTouchEvent and
     * overwritten on each move.
     */
    private int downRawX;

    private int downRawY;

    private int touchSlop;

    /**
     * Keeps the listener from firing more than once in each two-second window.
     */
    private boolean isOverscrolled;

    private OverScollListener overScrollListener;


    public OverscrollViewPager(@NonNull Context context) {
        super(context);
        initTouchSlop(context);
    }

    public OverscrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                PagerAdapter adapter = getAdapter();
                int currentItem = getCurrentItem();
                // Only the final page is checked; with no adapter nothing is checked.
                if(adapter != null && currentItem ==  adapter.getCount() -1) {
                    // Positive when the finger moved left since the previous event; for example,
                    // raw x 500 then 460 gives 40.
                    int rawXDistance = downRawX - (int) ev.getRawX();
                    int rawYDistance = downRawY - (int) ev.getRawY();
                    if(rawXDistance > touchSlop && Math.abs(rawXDistance) > Math.abs(rawYDistance) && !isOverscrolled) {
                        isOverscrolled = true;
                        if(overScrollListener != null) {
                            overScrollListener.onOverScroll();
                            // The reset is only scheduled when a listener is present; without one
                            // the flag stays set after the first qualifying move.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isOverscrolled = false;
                                }
                            }, 2000);
                        }
                    }
                }
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                break;
        }
        // The event still reaches the normal pager handling, so paging itself is unchanged by the
        // overscroll check.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OverScollListener {
        void onOverScroll();
    }

    public void setOverScrollListener(OverScollListener listener){
        this.overScrollListener = listener;
    }
}
