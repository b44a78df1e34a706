package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.ui.Activity_Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J30: a room's info page lists its managers, and shows its contribution board page. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoTest extends AppTestBase {

    @Test
    public void managersListAndContributionBoard() throws Exception {
        Activity_Settings from = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        login(from, "13800000001");
        boolean[] added = new boolean[1];
        ApiClient.getInstance().addAdmin("1005", "1008", new ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(String body, JSONObject json) {
                added[0] = json.optInt("code") == 0;
            }

            public void onFailure(int errCode, String errMsg) {
            }
        });
        assertTrue(waitFor(() -> added[0]));

        Navigator.openRoomByRoomId(from, "1005");
        RoomInfoActivity managers = open(from);
        waitForText(managers, "房管列表");
        waitForText(managers, "Bob");

        Navigator.openRoomByRoomIdAlt(from, "1005");
        RoomInfoActivity board = open(from);
        waitForText(board, "贡献榜");
        WebView page = findWebView(board.findViewById(R.id.fragment_container));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("m/room-billboard/1005.htm"));
    }

    private static RoomInfoActivity open(Activity_Settings from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RoomInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RoomInfoActivity.class, intent).setup().get();
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
