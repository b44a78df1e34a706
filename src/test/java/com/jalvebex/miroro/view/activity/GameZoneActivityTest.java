package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.ui.Activity_Scheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15: a game zone link opens the game's zone, which shows that game's live rooms from the server. */
@RunWith(RobolectricTestRunner.class)
public class GameZoneActivityTest extends AppTestBase {

    @Test
    public void gameZoneLinkShowsTheGamesRooms() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chushoutv://gamezone?gameId=Honor%20of%20Kings"));
        Intent next = shadowOf(Robolectric.buildActivity(Activity_Scheme.class, link).setup().get()).getNextStartedActivity();
        assertEquals(GameZoneActivity.class.getName(), next.getComponent().getClassName());

        GameZoneActivity zone = Robolectric.buildActivity(GameZoneActivity.class, next).setup().get();
        waitForText(zone, "Alice's room");
        waitForText(zone, "Carol's room");
        assertNull(findText(zone.getWindow().getDecorView(), "Bob's room"));
    }
}
