package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** J19: the play history page (a single-fragment page), from the mine tab, lists the rooms the user watched. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest extends AppTestBase {

    @Test
    public void historyListsTheWatchedRoom() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        boolean[] played = {false};
        com.jalvebex.miroro.network.RequestManager.getInstance().getPlayUrl(new ApiCallback() { // the player asks for Alice's room's stream
            public void onStart() {
            }

            public void onSuccess(String body, JSONObject json) {
                played[0] = true;
            }

            public void onFailure(int errCode, String errMsg) {
            }
        }, "1005", null);
        assertTrue(waitFor(() -> played[0]));

        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        main.findViewById(R.id.rl_play_history).performClick();
        SingleFragmentWithTitleActivity page = openedFrom(main, SingleFragmentWithTitleActivity.class);
        assertEquals(Collections.singletonList("Alice's room"), ServerRule.shown(page, R.id.tv_title));
    }
}
