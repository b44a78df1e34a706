// Stand-in for the screen-capture device: the system's consent screen (the activity that
// MediaProjectionManager.createScreenCaptureIntent opens, absent in the host). grant() is its reply
// when the user allows capture: the result data carrying the projection token, which
// MediaProjectionManager.getMediaProjection turns into a MediaProjection. The token starts and stops
// and lets the app mirror the screen into its virtual display; it captures no pixels.
package screencapture;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import java.lang.reflect.Proxy;

public class ScreenCaptureConsent {

    private static final String PROJECTION = "android.media.projection.IMediaProjection";

    /** The data of the consent's RESULT_OK. */
    public static Intent grant() throws ClassNotFoundException {
        final Binder token = new Binder();
        Object projection = Proxy.newProxyInstance(ScreenCaptureConsent.class.getClassLoader(),
                new Class<?>[]{Class.forName(PROJECTION)}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return token;
                    if (method.getName().equals("applyVirtualDisplayFlags")) return args[0];
                    if (type == boolean.class) return true;
                    if (type == int.class) return 0;
                    return null;
                });
        token.attachInterface((IInterface) projection, PROJECTION);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
