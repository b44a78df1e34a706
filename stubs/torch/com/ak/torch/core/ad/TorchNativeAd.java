// Stand-in for the 360 "Torch" ad SDK core (com.ak.torch; not served here, its ProGuard names kept
// as the adapters call them): ad services are not rebuilt. Plain: a placeholder ad with a title
// and description and no images; clicks and exposures are counted.
package com.ak.torch.core.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class TorchNativeAd {
    private final JSONObject content = new JSONObject();
    private int clicks;
    private int exposures;

    public TorchNativeAd(String adSpaceId) {
        try {
            content.put("title", "广告");
            content.put("desc", "广告位 " + adSpaceId);
            content.put("icon", "");
            content.put("contentimg", "");
            content.put("imgs", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ad's content. */
    public JSONObject h() {
        return content;
    }

    /** A click on the ad's view. */
    public void a(Activity activity, View view, Point down, Point up) {
        clicks++;
    }

    /** The ad's view was shown. */
    public void a(View view) {
        exposures++;
    }
}
