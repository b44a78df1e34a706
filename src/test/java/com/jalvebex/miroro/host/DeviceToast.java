package com.jalvebex.miroro.host;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toasts (robolectric.properties): Robolectric's, with the view a device gives a text toast
 * of an app that targets an SDK below 30 (Android 11, R), the framework's own text toast layout with
 * its text at android.R.id.message, which the app may restyle. From that target on a text toast has
 * no view, as in Robolectric.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getString(resId), duration);
    }
}
