package com.jalvebex.miroro.view.activity.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J51: the free-flow page lists the operator's card, whose detail opens the SDK's order page. */
@RunWith(RobolectricTestRunner.class)
public class FreeFlowActivityTest extends AppTestBase {

    @Test
    public void cardDetailOpensTheOrderPage() throws Exception {
        FreeFlowActivity page = Robolectric.buildActivity(FreeFlowActivity.class).setup().get();
        waitForText(page, "Unicom free flow");
        waitForText(page, page.getString(R.string.free_flow_detail)).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(UnionProxyH5Activity.class.getName(), next.getComponent().getClassName());

        UnionProxyH5Activity order = Robolectric.buildActivity(UnionProxyH5Activity.class, next).setup().get();
        WebView web = (WebView) ((ViewGroup) order.findViewById(R.id.webview)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ApiClient.baseUrl + "pms/is/app/orderGuide?") && url.contains("pageType=1002")); // the order page the server serves
        waitForText(order, order.getString(R.string.free_flow_purchase)); // its title
    }
}
