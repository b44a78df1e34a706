// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
// An interstitial that shows the placeholder in a dialog until it is closed.
package com.iflytek.voiceads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class IFLYInterstitialAd {
    private final Context context;
    private IFLYAdListener listener;
    private Dialog dialog;

    private IFLYInterstitialAd(Context context) {
        this.context = context;
    }

    public static IFLYInterstitialAd createInterstitialAd(Context context, String adUnitId) {
        return new IFLYInterstitialAd(context);
    }

    public void setAdSize(IFLYAdSize size) {
    }

    public void setParameter(String key, String value) {
    }

    public void loadAd(final IFLYAdListener l) {
        listener = l;
        Placeholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdReceive();
            }
        });
    }

    public void showAd() {
        dialog = new Dialog(context);
        dialog.setContentView(Placeholder.view(context));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdExposure();
        }
    }

    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
