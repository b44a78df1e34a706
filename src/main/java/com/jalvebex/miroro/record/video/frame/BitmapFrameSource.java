package com.jalvebex.miroro.record.video.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;

import com.jalvebex.miroro.record.video.VideoWorker;
import com.jalvebex.miroro.record.video.display.ProjectionSource;
import com.jalvebex.miroro.record.video.source.FrameSource;

/**
 * Feeds the encoder with the mirrored screen, or, while a bitmap is set (the privacy images), with
 * that bitmap scaled to the video size in place of the screen.
 */
public class BitmapFrameSource implements FrameSource {
    private final ProjectionSource source;
    private final ProjectionSource.SurfaceReceiver receiver;
    private Bitmap bitmap;
    private Surface surface;
    private VideoWorker.VideoConfig config;

    public BitmapFrameSource(ProjectionSource source, Bitmap bitmap, ProjectionSource.SurfaceReceiver receiver) {
        this.source = source;
        this.bitmap = bitmap;
        this.receiver = receiver;
    }

    @Override
    public synchronized void onStart(Object[] params) {
        config = (VideoWorker.VideoConfig) params[0];
        surface = (Surface) params[1];
        if (bitmap == null) {
            source.start(config.getWidth(), config.getHeight(), surface);
        }
        if (receiver != null) {
            receiver.onSurfaceReady(surface);
        }
    }

    @Override
    public synchronized void onDrain(boolean eos, Object[] params) {
        if (bitmap != null && !eos) {
            drawBitmap();
        }
    }

    @Override
    public synchronized void onRelease() {
        source.release();
        surface = null;
    }

    /**
     * null goes back to the mirrored screen.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (surface == null) {
            return;
        }
        if (bitmap != null) {
            source.setSurface(null);
            drawBitmap();
        } else {
            source.start(config.getWidth(), config.getHeight(), surface);
        }
    }

    private void drawBitmap() {
        if (surface == null || !surface.isValid() || bitmap.isRecycled()) {
            return;
        }
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }
}
