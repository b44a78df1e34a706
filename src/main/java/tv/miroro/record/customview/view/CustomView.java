/*
 * Provides a RelativeLayout whose background switches between an enabled and a disabled color, and
 * which keeps redrawing itself while a view animation runs.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout {
    final int disabledColor = Color.parseColor("#E2E2E2");
    /**
     * Defaults to 0, a fully transparent color, so enabling the view gives it a transparent
     * background unless a color is assigned here.
     */
    int enabledColor;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackgroundColor(enabledColor);
        } else {
            setBackgroundColor(disabledColor);
        }
        invalidate();
    }

    public boolean touchable = false;

    boolean animating = false;

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Invalidating inside onDraw requests another frame after each draw, so redrawing
        // continues until onAnimationEnd clears the flag.
        if (animating) {
            invalidate();
        }
    }
}
