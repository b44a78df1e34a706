package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.tm.sdk.webview.TMWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The free-flow proxy SDK: start it, then its web view opens the order pages on the PMS host. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void startedSdkOpensTheOrderGuideButNoProxyWithoutAnOrder() {
        // no free-flow order yet: the SDK starts, the local proxy does not
        assertEquals(-1, Proxy.start(activity.getApplicationContext()));
        shadowOf(Looper.getMainLooper()).idle();
        TMWebView page = new TMWebView(activity);
        page.loadAction(1002);
        String url = shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("/pms/is/app/orderGuide?clientInfo=")); // on the PMS host (miroro.freeflow.pms)
        assertTrue(url, url.contains("&pageType=1002&"));
    }
}
