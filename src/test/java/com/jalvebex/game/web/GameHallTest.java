package com.jalvebex.game.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.jalvebex.game.ui.activity.GameNextActivity;
import com.jalvebex.game.ui.activity.GameSchemeActivity;
import com.jalvebex.game.ui.view.HotelView;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game hall (J49) and its chushougame:// links (J6) against the server stand-in's xapi endpoints. */
@RunWith(RobolectricTestRunner.class)
public class GameHallTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        ServerRule.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** J49: the hall page's share call through its JS bridge reaches the server and opens the share sheet with the game's link. */
    @Test
    public void hallBridgeSharesAGame() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GameNextActivity.class);
        open.putExtra("url", server.base + "m/game.htm");
        GameNextActivity page = Robolectric.buildActivity(GameNextActivity.class, open).setup().get();
        WebView web = ((HotelView) page.findViewById(R.id.web_next_h5)).getWebService().getWebView();
        MiroRoGameHallJS bridge = (MiroRoGameHallJS) shadowOf(web).getJavascriptInterface("MiroRoGameHallJS");
        bridge.csgGameShare("{\"csghGameId\":\"PUBG Mobile\",\"csghLaunchMode\":\"1\"}");

        Intent chooser = nextStarted(page);
        assertNotNull("no share sheet", chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("PUBG Mobile", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("m/game.htm?csghShareCode="));
    }

    /** J6: a chushougame://gameH5 link with a share code opens the shared game's page. */
    @Test
    public void gameLinkOpensTheSharedGame() throws Exception {
        String[] code = new String[1];
        ApiClient.getInstance().post("xapi/game/share/action.htm", new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                code[0] = Uri.parse(json.optJSONObject("data").optString("shareUrl")).getQueryParameter("csghShareCode");
            }
        }, "gameId", "Honor of Kings", "mode", "2");
        assertTrue(ServerRule.idleUntil(() -> code[0] != null));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chushougame://gameH5?csghShareCode=" + code[0]));
        GameSchemeActivity scheme = Robolectric.buildActivity(GameSchemeActivity.class, link).setup().get();
        Intent next = nextStarted(scheme);
        assertNotNull("no game page opened", next);
        assertEquals(GameNextActivity.class.getName(), next.getComponent().getClassName());
        Uri game = Uri.parse(next.getStringExtra("url"));
        assertEquals("Honor of Kings", game.getQueryParameter("gameId"));
        assertEquals("2", game.getQueryParameter("mode"));
        assertTrue(scheme.isFinishing());
    }
}
