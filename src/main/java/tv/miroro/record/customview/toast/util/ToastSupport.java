package tv.miroro.record.customview.toast.util;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import tv.miroro.record.RecordManager;

/**
 * The window toast is an overlay window, so it can be shown only while the app may draw overlays.
 */
public class ToastSupport {
    public static boolean isSupported() {
        Application app = RecordManager.getInstance().getApplication();
        return app != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(app));
    }
}
