package com.jalvebex.miroro.view.activity.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The free-flow page lists the operator's card, whose detail opens the SDK's order page and whose 了解更多 the card's order pages. */
@RunWith(RobolectricTestRunner.class)
public class FreeFlowActivityTest extends AppTestBase {

    @Test
    public void cardDetailOpensTheOrderPage() throws Exception {
        FreeFlowActivity page = Robolectric.buildActivity(FreeFlowActivity.class).setup().get();
        waitForText(page, "Unicom free flow");
        for (int small : new int[]{R.id.tvUnionPrice, R.id.tvUnionBottom01}) { // the offer's price and small print read on the white page
            assertTrue(page.getResources().getResourceEntryName(small), contrast(((TextView) page.findViewById(small)).getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        }
        waitForText(page, page.getString(R.string.free_flow_detail)).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(UnionProxyH5Activity.class.getName(), next.getComponent().getClassName());

        UnionProxyH5Activity order = Robolectric.buildActivity(UnionProxyH5Activity.class, next).setup().get();
        WebView web = (WebView) ((ViewGroup) order.findViewById(R.id.webview)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ApiClient.baseUrl + "pms/is/app/orderGuide?") && url.contains("pageType=1002")); // the order page the server serves
        waitForText(order, order.getString(R.string.free_flow_purchase)); // its title

        // 了解更多: the SDK's order jump, which goes on to the card's own order page
        String name = ((TextView) page.findViewById(R.id.tvUnionName)).getText().toString();
        waitForText(page, page.getString(R.string.free_flow_more)).performClick();
        UnionProxyH5Activity more = Robolectric.buildActivity(UnionProxyH5Activity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        String jump = shadowOf((WebView) ((ViewGroup) more.findViewById(R.id.webview)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(jump, jump.startsWith(ApiClient.baseUrl + "pms/is/app/order?"));
        String cardOrder = Uri.parse(jump).getQueryParameter("url");
        assertTrue(cardOrder, cardOrder.startsWith(ApiClient.baseUrl + "pms/is/cporder?"));
        String jumpPage = read(jump);
        assertTrue(jumpPage, jumpPage.contains(name) && jumpPage.contains("href=\"" + cardOrder + "\""));
        assertTrue(read(cardOrder).contains(name));
    }

    private static String read(String url) throws java.io.IOException {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
