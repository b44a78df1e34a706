package com.jalvebex.miroro.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LoginHelper.open: the screen each item type opens, with the key under the extra that screen reads. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    @Test
    public void eachItemTypeOpensItsScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] routes = {
                {"1", "com.jalvebex.miroro.player.VideoPlayer_", "roomId"},
                {"2", "com.jalvebex.miroro.view.activity.GameZoneVideoListActivity", "targetKey"},
                {"3", "com.jalvebex.miroro.player.VideoPlayer_", "videoId"},
                {"5", "com.jalvebex.miroro.ui.Activity_MyRoom_", "mUserid"},
                {"8", "com.jalvebex.miroro.view.activity.dynamics.DynamicsDetailActivity", "timelineid"}};
        for (String[] route : routes) {
            assertTrue(LoginHelper.open(activity, route[0], "42", "title", null));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("type " + route[0], route[1], intent.getComponent().getClassName());
            Class.forName(route[1]); // a screen in the build
            assertEquals("42", intent.getStringExtra(route[2]));
        }
        assertTrue(LoginHelper.open(activity, "7", "http%3A%2F%2F127.0.0.1%2Fm%2Fnews", "News", null));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalvebex.miroro.ui.Activity_H5", web.getComponent().getClassName());
        Class.forName("com.jalvebex.miroro.ui.Activity_H5");
        assertEquals("http://127.0.0.1/m/news", web.getBundleExtra("extra").getString(""));

        assertFalse(LoginHelper.open(activity, "99", "42", "title", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
