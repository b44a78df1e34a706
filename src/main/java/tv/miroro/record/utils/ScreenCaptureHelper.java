package tv.miroro.record.utils;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * The screen-capture permission of the record screens: asks for it and keeps the granted
 * MediaProjection in MediaProjectionHolder until release.
 */
public class ScreenCaptureHelper {

    private static final ScreenCaptureHelper instance = new ScreenCaptureHelper();

    public static ScreenCaptureHelper getInstance() {
        return instance;
    }

    /** The system dialog that asks for the permission. */
    public static Intent createCaptureIntent(Context context) {
        return MediaProjectionHolder.createCaptureIntent(context);
    }

    /** Keeps the projection the user granted (the result of the capture intent). */
    public void handleResult(Context context, int resultCode, Intent data) {
        MediaProjectionHolder.getInstance().startProjection(context, resultCode, data);
    }

    public void onPermissionResult(Context context, int resultCode, Intent data) {
        handleResult(context, resultCode, data);
    }

    public boolean isReady() {
        return MediaProjectionHolder.getInstance().isProjectionActive();
    }

    public boolean hasPermission() {
        return isReady();
    }

    public MediaProjection getProjection() {
        return MediaProjectionHolder.getInstance().getMediaProjection();
    }

    public MediaProjection getMediaProjection() {
        return getProjection();
    }

    public void release() {
        MediaProjectionHolder.getInstance().stopProjection();
    }
}
