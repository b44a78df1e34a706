package tv.miroro.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import tv.miroro.record.R;

/** J46: an H5 page's calls through the MiroRoJS bridge reach the app: an inner page opens, a login is handed back and the page closes. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void bridgeOpensInnerPagesAndHandsBackALogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .setData(Uri.parse("http://127.0.0.1/m/help.htm")).putExtra("title", "Help");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.csrec_webview);
        WebViewActivity bridge = (WebViewActivity) shadowOf(web).getJavascriptInterface("MiroRoJS");

        bridge.switchView("innerH5", "{\"url\":\"http://127.0.0.1/m/about.htm\"}");
        Intent inner = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), inner.getComponent().getClassName());
        assertEquals("http://127.0.0.1/m/about.htm", inner.getDataString());

        bridge.switchView("autoLogin", "{\"username\":\"13800000001\",\"password\":\"123456\"}");
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("13800000001", shadow.getResultIntent().getStringExtra("user_account"));
        assertTrue(page.isFinishing());
    }
}
