package tv.miroro.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import tv.miroro.record.R;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;
import tv.miroro.record.ui.webgame.WebGameActivity;
import tv.miroro.record.utils.UserManager;

/** The live setting's agreement opens as an H5 page of the app's own host, whose MiroRoJS bridge hands it the user's token, opens an inner page, hands back a login and closes. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends AppTestBase {

    @Test
    public void ownPageGetsTheTokenOpensInnerPagesAndHandsBackALogin() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, tv.miroro.record.ScreenRecorderService.class),
                Robolectric.buildService(tv.miroro.record.ScreenRecorderService.class).create().get().onBind(null));
        MiroRoTV main = startMain();
        tapPlusMenu(main, "直播");
        OnlineLiveSettingActivity setting = Robolectric.buildActivity(OnlineLiveSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.csrec_service_licence).performClick();
        Intent agreement = shadowOf(setting).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        WebView web = (WebView) page.findViewById(R.id.csrec_webview);
        WebViewActivity bridge = (WebViewActivity) shadowOf(web).getJavascriptInterface("MiroRoJS");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("token=" + UserManager.getInstance().getToken()));
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null); // the host's WebView loads nothing: the start a device reports
        assertNotNull(bridge.getToken());
        assertEquals(UserManager.getInstance().getToken(), bridge.getToken());
        // a load that fails (no network) shows the failed image and 获取数据失败, not a blank page
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNotNull("no 获取数据失败 shown", findText(page.getWindow().getDecorView(), page.getString(R.string.csrec_get_data_failed)));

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

    /** A load that fails (no network) and then a page that loads: the page shows, not the failure. */
    @Test
    public void aPageThatLoadsAfterAFailedOneShows() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, tv.miroro.record.ScreenRecorderService.class),
                Robolectric.buildService(tv.miroro.record.ScreenRecorderService.class).create().get().onBind(null));
        MiroRoTV main = startMain();
        tapPlusMenu(main, "直播");
        OnlineLiveSettingActivity setting = Robolectric.buildActivity(OnlineLiveSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.csrec_service_licence).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.csrec_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null); // the network back, the page loads again
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse("the failure still covers the page", page.findViewById(R.id.csrec_rl_empty).isShown());
    }

    /** A game page opens with its Miroro bridge, its empty-state image loads it again, an https game page loads no plain http content into it, and the page's mic and sound switches turn them on. */
    @Test
    public void aGamePageWithTheBridgeLoadsNoPlainHttpContent() {
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebGameActivity.class)
                .putExtra("url", "http://127.0.0.1/m/game.htm").putExtra("gameName", "Game");
        WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class, open).setup().get();
        WebView web = (WebView) game.findViewById(R.id.wv_game);
        assertNotNull(shadowOf(web).getJavascriptInterface("Miroro"));
        assertEquals("http://127.0.0.1/m/game.htm", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // before the page has loaded, a tap on the empty-state image loads it again
        assertTrue(game.findViewById(R.id.iv_empty).performClick());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // the page turns its mic and sound on and is told they are on
        tv.miroro.record.ui.webgame.GameJsBridge bridge = (tv.miroro.record.ui.webgame.GameJsBridge) shadowOf(web).getJavascriptInterface("Miroro");
        bridge.enableMic("1");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onEnableMic(\"1\")", shadowOf(web).getLastLoadedUrl());
        bridge.enableAudioOutput("1");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onEnableAudioOutput(\"1\")", shadowOf(web).getLastLoadedUrl());
    }
}
