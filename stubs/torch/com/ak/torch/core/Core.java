// Stand-in for the Torch ad SDK core's entry (com.ak.torch.core; not served): ad services are not
// rebuilt. Plain: every bridge type is the ad's landing page, shown as a labelled placeholder; a
// landing page asked for by url opens nowhere.
package com.ak.torch.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ak.torch.common.bridge.ActivityBridge;

public class Core {
    private static boolean initialized;

    public static void init() {
        initialized = true;
    }

    /** Opens the ad's landing page at url; the core's landing page is not rebuilt, so none opens: false. */
    public static boolean openLandingPage(String adType, String url) {
        return false;
    }

    /** As openLandingPage, for an ad shown in a banner space. */
    public static boolean openLandingPageWithExtras(String adType, String url, String bannerSpaceId, String bannerSpaceType) {
        return false;
    }

    /** The screen of the given type; null before init. */
    public static ActivityBridge createActivityBridge(int type) {
        if (!initialized) {
            return null;
        }
        return new ActivityBridge() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                TextView page = new TextView(activity);
                page.setText("Ad");
                page.setGravity(Gravity.CENTER);
                page.setTextColor(Color.BLACK);
                page.setBackgroundColor(Color.LTGRAY);
                activity.setContentView(page);
            }
        };
    }
}
