/*
 * Turns a pager into one that pages vertically in two ways. It swaps the touch axes before events
 * reach the base class, and it uses a transformer that replaces the horizontal slide with a
 * vertical one. Events reach the base pager only while noFocus is true; that flag is set from
 * outside and cleared on the next up. A clearly horizontal drag is detected in onTouchEvent and
 * left unhandled, and ending such a drag also clears noFocus.
 */
package tv.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class VerticalViewPager extends ViewPager {
    private final int touchSlop;

    private float downY, downX;
    private boolean isDragging;
    /**
     * When false, onInterceptTouchEvent and onTouchEvent both return false without consulting the
     * base pager.
     */
    private boolean noFocus = false;

    private int[] surfaceLoc;

    public class DefaultTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Cancels the base pager's horizontal offset of width times position and moves the
            // page by that fraction of its height instead; position 1 puts the page one full
            // height below.
            view.setTranslationX(view.getWidth() * -position);
            view.setTranslationY(position * view.getHeight());
        }
    }


    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
        setPageTransformer(false, new DefaultTransformer());

    }

    public void setNoFocus(boolean flag) {
        noFocus = flag;
    }

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    /**
     * Maps each coordinate proportionally into the other axis's range and writes the result into
     * the same event. In a 1080 by 1920 view, (0, 960) becomes (540, 0), and applying it again
     * gives (0, 960), so two calls restore the location up to rounding.
     */
    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean normal = false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downX = event.getX();
            isDragging = false;
        }
        if (noFocus) {
            try {
                normal = super.onInterceptTouchEvent(swapAxes(event));
            } catch (Exception e) {
            } finally {
                // Swapping back restores the caller's event, because the same object continues
                // through dispatch.
                swapAxes(event);
            }
        }
        return normal;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = ev.getY();
                downX = ev.getX();
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isDragging) {
                    float y = ev.getY();
                    float x = ev.getX();
                    float offsetX = Math.abs(x - downX);
                    float offsetY = Math.abs(y - downY);
                    // The drag is horizontal when x travel exceeds the slop and is more than twice
                    // the y travel; from then on, moves return false and are not passed to the
                    // base pager.
                    if (offsetX > touchSlop && offsetX * 0.5f > offsetY) {
                        isDragging = true;
                        return result;
                    } else {
                        isDragging = false;
                    }
                } else {
                    return result;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!isDragging) {
                    isDragging = false;
                    break;
                } else {
                    // Ending a horizontal drag clears noFocus and skips the base pager, so later
                    // gestures are ignored until setNoFocus(true) is called again.
                    isDragging = false;
                    noFocus = false;
                    return result;
                }
            }
            default: {
                break;
            }
        }


        if (noFocus) {
            if (MotionEvent.ACTION_UP == ev.getActionMasked()) {
                // Cleared before delegating so the gesture's up still reaches the base pager,
                // while later gestures do not.
                noFocus = false;
            }
            // The event is handed over with swapped axes and is left swapped on return.
            result = super.onTouchEvent(swapAxes(ev));
        }
        return result;
    }

    public void setSurfaceLoc(int[] surfaceLoc) {
        if (surfaceLoc != null && surfaceLoc.length == 4) {
            this.surfaceLoc = surfaceLoc;
        }
    }

}
