/*
 * Draws a placeholder: a nine-patch stretched over the whole bounds, with a bitmap centred on top
 * of it. The bitmap is scaled to 61.8% of the bounds' shorter side and keeps its aspect ratio. All
 * settings and the single Paint live in a FailureDrawableState. getConstantState hands that object
 * out and newDrawable wraps the same instance, so every drawable built from it shares one paint,
 * and an alpha or colour-filter change on one affects all of them.
 */
package tv.miroro.im.core.utils;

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

    /**
     * Shared drawing state. The width and height are read once from the bitmap at construction;
     * draw uses them both as the source rectangle and as the aspect ratio.
     */
    private static class FailureDrawableState extends Drawable.ConstantState {
        final Paint paint = new Paint();

        NinePatch patch;
        Bitmap bitmap;
        int width;
        int height;
        int padding;
        boolean alignEnd;

        FailureDrawableState(@NonNull NinePatch patch, @NonNull Bitmap bitmap, int padding, boolean alignEnd) {
            this.patch = patch;
            this.bitmap = bitmap;
            this.width = this.bitmap.getWidth();
            this.height = this.bitmap.getHeight();
            this.padding = padding;
            this.alignEnd = alignEnd;
        }

        @Override
        public int getChangingConfigurations() {
            // Returning 0 reports that no configuration change affects this state.
            return 0;
        }

        @NonNull
        @Override
        public Drawable newDrawable() {
            return new FailureDrawable(this);
        }
    }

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
        int boundsWidth = bounds.width();
        int boundsHeight = bounds.height();
        Rect boundsRect = new Rect(bounds);
        state.patch.draw(canvas, boundsRect);

        Rect src = new Rect(0, 0, state.width, state.height);
        int scaledHeight, scaledWidth;
        // The shorter side is scaled to 61.8% and the other side is derived from the bitmap's
        // ratio. Bounds of 200x100 with a 40x20 bitmap give scaledHeight 61 and scaledWidth 122.
        if (boundsWidth > boundsHeight) {
            scaledHeight = (int) (boundsHeight * .618);
            scaledWidth = (int) (1.0 * scaledHeight * state.width / state.height);
        } else {

            scaledWidth = (int) (boundsWidth * .618);
            scaledHeight = (int) (1.0 * scaledWidth * state.height / state.width);
        }
        int dstLeft;
        if (state.alignEnd) {
            // Padding is removed from the width before centring. With alignEnd the bitmap is
            // centred in the part after the padding, otherwise in the part before it. With width
            // 200, padding 10 and scaledWidth 122, dstLeft is 34 without alignEnd and 44 with it.
            dstLeft = (boundsWidth - state.padding - scaledWidth) / 2 + state.padding;
        } else {
            dstLeft = (boundsWidth - state.padding - scaledWidth) / 2;
        }
        int dstTop = (boundsHeight - scaledHeight) / 2;
        Rect dest = new Rect(dstLeft, dstTop, dstLeft + scaledWidth, dstTop + scaledHeight);
        // The layout above is relative to (0,0); the offset moves it to where the bounds actually
        // sit on the canvas.
        dest.offset(bounds.left, bounds.top);
        canvas.drawBitmap(state.bitmap, src, dest, state.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Repaints only when the alpha really changes; the paint is shared through the constant
        // state.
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
        // Always reports translucent, whatever the bitmap or alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Sizes are computed in draw from the current bounds, so a bounds change only needs a
        // redraw.
        invalidateSelf();
    }

    @Nullable
    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
