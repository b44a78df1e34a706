// Stand-in for android-gif-drawable (pl.droidsonroids.gif; its GIF decoder is native code, which
// doesn't run here): a GIF resource shows its first frame, decoded by the platform.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** Returns null when the resource can't be decoded, as the library does. */
    public static GifDrawable createFromResource(Resources res, int resId) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
            return bitmap == null ? null : new GifDrawable(res, bitmap);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
