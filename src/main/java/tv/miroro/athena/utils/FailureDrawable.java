/*
 * Drawable that paints a nine-patch background over its whole bounds, with a bitmap on top scaled
 * to 0.618 of the shorter side. The bitmap is centred vertically, and horizontally within the
 * width left after a padding strip. All drawing data sits in a FailureDrawableState that
 * getConstantState returns and newDrawable wraps in a new FailureDrawable. Copies made that way
 * share one patch, bitmap and Paint, so alpha and colour-filter changes reach all of them.
 */
package tv.miroro.athena.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class FailureDrawable extends Drawable {
    private FailureDrawableState state;

    public FailureDrawable(@NonNull NinePatch patch, @NonNull Bitmap bitmap, int padding, boolean alignEnd) {
        state = new FailureDrawableState(patch, bitmap, padding, alignEnd);
    }

    private FailureDrawable(@NonNull FailureDrawableState state) {
        this.state = state;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int drawableWidth = bounds.width();
        int drawableHeight = bounds.height();
        Rect outerBounds = new Rect(bounds);
        //绘制背景
        state.patch.draw(canvas, outerBounds);
        // Source rectangle covering the whole bitmap.
        Rect bitmapBounds = new Rect(0, 0, state.width, state.height);
        int width, height;
        // Scales so the bitmap's limiting side is 0.618 of the drawable's shorter side while
        // keeping its aspect ratio, e.g. bounds 200x100 with a 40x20 bitmap give height 61 and
        // width 122.
        if (bounds.width() > bounds.height()) {
            height = (int) (0.618 * bounds.height());
            width = (int) (1.0 * height * state.width / state.height);
        } else {
            width = (int) (0.618 * bounds.width());
            height = (int) (1.0 * width * state.height / state.width);
        }
        int left, top;
        // alignEnd centres the bitmap in the area right of the padding, otherwise in the area left
        // of it, e.g. width 200, padding 20 and bitmap width 122 give left 49 with alignEnd and 29
        // without.
        if (state.alignEnd){
            left = (drawableWidth - state.padding - width) / 2 + state.padding;
        }else{
            left = (drawableWidth - state.padding - width) / 2;
        }

        top = (drawableHeight - height)/2;
        Rect dstRect = new Rect(left, top, left + width, top + height);
        // Positions were worked out relative to the bounds, so shift them into canvas coordinates.
        dstRect.offset(bounds.left, bounds.top);
        canvas.drawBitmap(state.bitmap, bitmapBounds, dstRect, state.paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Redraw, since every placement in draw is derived from the bounds.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Skips the invalidate when the alpha is unchanged.
        if (alpha != state.paint.getAlpha()) {
            state.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        state.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Nullable
    @Override
    public ConstantState getConstantState() {
        return state;
    }

    private static class FailureDrawableState extends ConstantState {
        NinePatch patch;
        Bitmap bitmap;
        final Paint paint = new Paint();
        int width, height;
        int padding;
        boolean alignEnd;

        FailureDrawableState(@NonNull NinePatch patch, @NonNull Bitmap bitmap, int padding, boolean alignEnd) {
            this.patch = patch;
            this.bitmap = bitmap;
            // The bitmap size is captured once; draw uses it for the aspect ratio.
            this.width = this.bitmap.getWidth();
            this.height = this.bitmap.getHeight();
            this.padding = padding;
            this.alignEnd = alignEnd;
        }

        @Override
        public @NonNull
        Drawable newDrawable() {
            return new FailureDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            // Reports that no configuration changes affect this state.
            return 0;
        }
    }

}
