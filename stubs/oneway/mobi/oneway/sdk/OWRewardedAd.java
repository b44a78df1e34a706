// Stand-in for the OneWay ad SDK (mobi.oneway.sdk; not served here): ad services are not rebuilt.
// A placeholder rewarded video: ready once initialised; showing it reports shown, finished
// (completed) and closed.
package mobi.oneway.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OWRewardedAd {
    private static OWRewardedAdListener listener;
    private static boolean ready;

    public static void init(OWRewardedAdListener l) {
        listener = l;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        });
    }

    public static void setListener(OWRewardedAdListener l) {
        listener = l;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity, String tag) {
        if (listener == null) {
            return;
        }
        if (!ready) {
            listener.onSdkError(OnewaySdkError.NOT_INITIALIZED, "not ready");
            return;
        }
        listener.onAdShow(tag);
        listener.onAdFinish(tag, OnewayAdCloseType.COMPLETED);
        listener.onAdClose(tag, OnewayAdCloseType.COMPLETED);
    }
}
