package com.jalvebex.miroro.view.fragment.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's tabs as a logged-in user sees them after the splash. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends AppTestBase {

    private MiroRoTV tabs(int tab) throws Exception {
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(tab);
        return main;
    }

    /** J13: the home tab's live grid shows the rooms the server has live. */
    @Test
    public void homeTabShowsTheLiveRooms() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        waitForText(tabs(0), "Carol's room");
    }

    /** J14: the follow tab lists the live room of an anchor the user follows. */
    @Test
    public void followTabShowsAFollowedAnchorsLive() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        boolean[] followed = {false};
        ApiClient.getInstance().subscribe(new ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(String body, JSONObject json) {
                followed[0] = json.optInt("code") == 0;
            }

            public void onFailure(int errCode, String errMsg) {
            }
        }, null, "1008", "");
        assertTrue("follow of Bob (uid 1008) failed", waitFor(() -> followed[0]));
        waitForText(tabs(1), "Bob's room");
    }

    /** J16: the mine tab shows the user's name and the balance the server holds. */
    @Test
    public void mineTabShowsProfileAndBalance() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = tabs(3);
        waitForText(main, "Carol");
        waitForText(main, "100");
    }
}
