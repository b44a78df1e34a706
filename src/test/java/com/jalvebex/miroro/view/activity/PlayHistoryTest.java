package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.Navigator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** J19: the play history page (a single-fragment page) lists the rooms the user watched. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Answers the request's body into out[0]. */
    private static ApiCallback into(String[] out) {
        return new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                out[0] = body;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                out[0] = "";
            }
        };
    }

    @Test
    public void historyListsTheWatchedRoom() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ServerRule.login(host, "13800000002");
        String[] rooms = new String[1], played = new String[1];
        ApiClient.getInstance().getListItems(into(rooms), "", "", true, null);
        assertTrue(ServerRule.idleUntil(() -> rooms[0] != null));
        JSONArray items = new JSONObject(rooms[0]).getJSONObject("data").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("name").equals("Alice's room")) { // the player asks for the room's stream
                com.jalvebex.miroro.network.RequestManager.getInstance().getPlayUrl(into(played), items.getJSONObject(i).getString("roomId"), null);
            }
        }
        assertTrue(ServerRule.idleUntil(() -> played[0] != null));

        Navigator.openSingleFragment(host, SingleFragmentWithTitleActivity.TYPE_PLAY_HISTORY);
        Intent open = shadowOf(host).getNextStartedActivity();
        SingleFragmentWithTitleActivity page = Robolectric.buildActivity(SingleFragmentWithTitleActivity.class, open).setup().get();
        assertEquals(Collections.singletonList("Alice's room"), ServerRule.shown(page, R.id.tv_title));
    }
}
