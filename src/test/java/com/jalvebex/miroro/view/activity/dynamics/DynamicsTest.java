package com.jalvebex.miroro.view.activity.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;

import org.json.JSONObject;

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

    /** J23: on a post's detail page (LoginHelper's type 8) a sent comment reaches the server and shows in the comments. */
    @Test
    public void commentIsPostedAndListed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "13800000002");
        LoginHelper.open(activity, "8", ALICE_POST, null, null);
        DynamicsDetailActivity detail = Robolectric.buildActivity(DynamicsDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitForText(detail, "Hello from Alice");
        ((EditText) detail.findViewById(R.id.et_input)).setText("Nice one");
        detail.findViewById(R.id.btn_send).performClick();
        waitForText(detail, "Nice one");
        JSONObject comment = call("api/timeline/detail.htm", "id", ALICE_POST).getJSONObject("data")
                .getJSONArray("items").getJSONObject(0);
        assertEquals("Nice one", comment.getString("content"));
    }

    /** J21: the post's author finds the like among the system messages' likes (Navigator.openSystemMessage, tab 0). */
    @Test
    public void likeShowsInTheAuthorsMessages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "13800000002");
        assertEquals(0, call("api/timeline/like.htm", "id", ALICE_POST).getInt("code"));
        login(activity, "13800000001");
        Navigator.openSystemMessage(activity, null, 0);
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitForText(messages, "Bob");
    }

    /** J24: the likers page (Navigator.openDynamicsLikeList) lists who liked the post. */
    @Test
    public void likersListShowsTheLiker() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "13800000003");
        assertEquals(0, call("api/timeline/like.htm", "id", ALICE_POST).getInt("code"));
        Navigator.openDynamicsLikeList(activity, ALICE_POST);
        DynamicsLikeListActivity likers = Robolectric.buildActivity(DynamicsLikeListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitForText(likers, "Carol");
    }

    private static int likes() {
        try {
            return call("api/timeline/detail.htm", "id", ALICE_POST).getJSONObject("data").getJSONObject("timeline").optInt("upCount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
