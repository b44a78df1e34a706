package com.jalvebex.miroro.view.activity.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Dynamics (posts): the list, the detail page and their actions against the server. */
@RunWith(RobolectricTestRunner.class)
public class DynamicsTest extends AppTestBase {

    /** Alice's first post on the seeded server (uid 1004, post 1007). */
    private static final String ALICE = "1004", ALICE_POST = "1007";

    /** J22: in a user's dynamics list (Navigator.openUserDynamics) the like button likes the post at the server. */
    @Test
    public void likeInTheListReachesTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "13800000002");
        Navigator.openUserDynamics(activity, ALICE);
        UserDynamicsActivity list = Robolectric.buildActivity(UserDynamicsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitForText(list, "Hello from Alice");
        View like = list.findViewById(R.id.tv_like);
        like.performClick();
        assertTrue("like not at the server", waitFor(() -> likes() == 1));
    }

    private static int likes() {
        try {
            return call("api/timeline/detail.htm", "id", ALICE_POST).getJSONObject("data").getJSONObject("timeline").optInt("upCount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
