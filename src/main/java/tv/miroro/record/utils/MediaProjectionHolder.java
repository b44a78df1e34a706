/*
 * Keeps one process-wide MediaProjection. createCaptureIntent gives the intent for the system
 * consent screen, and startProjection turns that screen's result code and data into the
 * projection. stopProjection stops the projection and clears it, so isProjectionActive returns
 * false again.
 */
package tv.miroro.record.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

public class MediaProjectionHolder {
    private static MediaProjectionHolder instance = new MediaProjectionHolder();

    private MediaProjection projection = null;

    public static MediaProjectionHolder getInstance() {
        return instance;
    }

    private MediaProjectionHolder() {
        super();
    }

    public boolean isProjectionActive() {
        return projection != null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startProjection(Context context, int resultCode, Intent data) {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The result code and intent must be the ones returned from the capture intent built
            // by createCaptureIntent.
            projection = manager.getMediaProjection(resultCode, data);
    }

    public MediaProjection getMediaProjection() {
        return projection;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopProjection() {
        if (projection != null) {
            projection.stop();
            // Clearing the field after stop makes later stopProjection calls do nothing and lets
            // startProjection begin anew.
            projection = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent createCaptureIntent(Context context) {
        // A null context gives null instead of an intent.
        if (context == null) {
            return null;
        }
        return ((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
    }
}
