package tv.miroro.record.utils;

import android.content.Context;
import android.view.WindowManager;

import tv.miroro.record.RecordManager;

public class WindowManagerUtil {

    public static WindowManager getAppWindowManager() {
        // Uses the application context. Throws if the Application is not yet available.
        return (WindowManager) RecordManager
                .getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
    }

    public static int getRotation() {
        // Returns one of the Surface.ROTATION_* constants for the default display.
        return getAppWindowManager().getDefaultDisplay().getRotation();
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
