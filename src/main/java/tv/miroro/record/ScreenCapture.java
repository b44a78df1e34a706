package tv.miroro.record;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.jalvebex.miroro.record.video.capture.ScreenCapturer;
import com.jalvebex.miroro.record.video.display.ProjectionSource;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Feeds the older recorder's encoder surface: the screen mirrored through a ProjectionSource, or,
 * while a static bitmap is shown (privacy), that bitmap in place of the screen. The watermark
 * passed to start is not drawn: overlaying it on the mirrored screen needs the GL renderer, which
 * is not rebuilt here.
 */
public class ScreenCapture {

    public interface OnCreateVirtualDisplayListener {
        /**
         * The surface the screen goes into; without a projection (Android 4.x) the listener
         * records it.
         */
        void onCreateVirtualDisplay(Surface surface);
    }

    private final ProjectionSource source;
    private final MediaProjection projection;
    private Surface surface;
    private Bitmap staticBitmap;
    private int width;
    private int height;

    public ScreenCapture(int flags, MediaProjection projection, boolean secure) {
        this.source = new ProjectionSource(flags, projection, secure);
        this.projection = projection;
    }

    public synchronized void start(int width, int height, int rotation, int frameRate, Surface surface,
                                   Bitmap watermark, OnCreateVirtualDisplayListener listener) {
        this.width = width;
        this.height = height;
        this.surface = surface;
        source.start(width, height, surface);
        if (listener != null) {
            listener.onCreateVirtualDisplay(surface);
        }
    }

    public synchronized void showStaticBitmap(Bitmap bitmap) {
        staticBitmap = bitmap;
        source.setSurface(null);
    }

    public synchronized void clearStaticBitmap() {
        staticBitmap = null;
        if (surface != null) {
            source.start(width, height, surface);
        }
    }

    /**
     * Draws the static bitmap, if one is shown, as the next frame.
     */
    public synchronized void drawFrame(long presentationTimeNs) {
        if (staticBitmap == null || staticBitmap.isRecycled() || surface == null || !surface.isValid()) {
            return;
        }
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(staticBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Saves a png of the screen at path; nothing without a projection.
     */
    public void takeScreenshot(final String path, int width, int height) {
        if (projection == null) {
            return;
        }
        new ScreenCapturer(projection, width, height, Resources.getSystem().getDisplayMetrics().densityDpi)
                .capture(new ScreenCapturer.CaptureCallback() {
                    @Override
                    public void onCaptured(Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        try (FileOutputStream out = new FileOutputStream(path)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            bitmap.recycle();
                        }
                    }
                });
    }

    public synchronized void release() {
        source.release();
        surface = null;
        staticBitmap = null;
    }
}
