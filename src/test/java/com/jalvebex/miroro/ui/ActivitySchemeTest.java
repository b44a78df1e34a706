package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalvebex.miroro.view.activity.GameZoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deep links (J6): Activity_Scheme opens the page a chushoutv:// link names. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySchemeTest {

    private static Activity_Scheme open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(Activity_Scheme.class, intent).setup().get();
    }

    @Test
    public void gameZoneLinkOpensTheGameZone() {
        Intent next = shadowOf(open("chushoutv://gamezone?gameId=7")).getNextStartedActivity();
        assertEquals(GameZoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("gameid"));
    }

    @Test
    public void otherSchemesOpenNothing() {
        Activity_Scheme scheme = open("http://example.invalid/room?roomId=1");
        assertNull(shadowOf(scheme).getNextStartedActivity());
        assertTrue(scheme.isFinishing());
    }
}
