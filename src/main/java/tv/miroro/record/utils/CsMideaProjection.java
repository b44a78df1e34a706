/*
 * Holds one screen-capture MediaProjection in an eagerly created singleton. createCaptureIntent
 * builds the system consent intent. The result code and data from that request go to
 * startProjection, which turns them into the projection that getMediaProjection hands out and
 * stopProjection ends.
 */
package tv.miroro.record.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

public class CsMideaProjection {
    private static CsMideaProjection instance = new CsMideaProjection();

    public static CsMideaProjection getInstance() {
        return instance;
    }

    /**
     * Stays null until startProjection gets a projection, and becomes null again after
     * stopProjection.
     */
    private MediaProjection mediaProjection = null;

    private CsMideaProjection() {
    }

    public boolean isProjecting() {
        return mediaProjection != null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startProjection(Context context, int resultCode, Intent data) {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The manager returns null unless resultCode is RESULT_OK, so a declined request leaves
        // isProjecting false; any projection already held is replaced.
        this.mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            // Clearing the field makes a second stopProjection do nothing and turns isProjecting
            // false.
            mediaProjection = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent createCaptureIntent(Context context) {
        Intent intent = null;
        // A null context gives a null intent instead of an exception.
        if (context != null) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            intent = mediaProjectionManager.createScreenCaptureIntent();
        }
        return intent;
    }
}
