package com.jalvebex.miroro.record.video.display;

import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.view.Surface;

/**
 * Mirrors the screen into a surface through a virtual display of the MediaProjection. Without a
 * projection (Android 4.x) nothing is mirrored here and the SurfaceReceiver records the surface.
 */
public class ProjectionSource {

    public interface SurfaceReceiver {
        void onSurfaceReady(Surface surface);
    }

    private final int flags;
    private final MediaProjection projection;
    private VirtualDisplay display;

    /**
     * flags: DisplayManager.VIRTUAL_DISPLAY_FLAG_* of the display; secure adds the secure flag.
     */
    public ProjectionSource(int flags, MediaProjection projection, boolean secure) {
        this.flags = secure ? flags | DisplayManager.VIRTUAL_DISPLAY_FLAG_SECURE : flags;
        this.projection = projection;
    }

    public synchronized void start(int width, int height, Surface surface) {
        if (projection == null) {
            return;
        }
        if (display == null) {
            display = projection.createVirtualDisplay("record", width, height,
                    Resources.getSystem().getDisplayMetrics().densityDpi, flags, surface, null, null);
        } else {
            display.setSurface(surface);
        }
    }

    /**
     * null pauses the mirroring; the display is kept for the next surface.
     */
    public synchronized void setSurface(Surface surface) {
        if (display != null) {
            display.setSurface(surface);
        }
    }

    public synchronized void release() {
        if (display != null) {
            display.release();
            display = null;
        }
    }
}
