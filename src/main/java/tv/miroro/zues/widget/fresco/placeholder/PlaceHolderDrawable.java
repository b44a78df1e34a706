package tv.miroro.zues.widget.fresco.placeholder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An image's placeholder: its bounds filled with one colour and a bitmap (an icon) centred on it.
 */
public class PlaceHolderDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int color;

    public PlaceHolderDrawable(Bitmap bitmap, int color) {
        this.bitmap = bitmap;
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawColor(color);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bounds.centerX() - bitmap.getWidth() / 2f,
                    bounds.centerY() - bitmap.getHeight() / 2f, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
