package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.view.activity.GameZoneActivity;
import com.jalvebex.miroro.view.activity.GameZoneVideoListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deep links (J6): Activity_Scheme opens the page a chushoutv:// link names. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySchemeTest {

    @Rule
    public ServerRule server = new ServerRule();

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

    /** A list link opens the video list of its key (item type 2, GameZoneVideoListActivity), with the rooms the server lists under it. */
    @Test
    public void listLinkOpensTheVideoList() throws Exception {
        Intent next = shadowOf(open("chushoutv://list?targetKey=PUBG%20Mobile&title=PUBG")).getNextStartedActivity();
        assertEquals(GameZoneVideoListActivity.class.getName(), next.getComponent().getClassName());
        GameZoneVideoListActivity list = Robolectric.buildActivity(GameZoneVideoListActivity.class, next).setup().get();
        android.view.View root = list.getWindow().getDecorView();
        assertTrue(ServerRule.idleUntil(() -> {
            root.measure(1080 | android.view.View.MeasureSpec.EXACTLY, 4000 | android.view.View.MeasureSpec.EXACTLY);
            root.layout(0, 0, 1080, 4000);
            return ServerRule.texts(root, R.id.tv_title).contains("Bob's room");
        }));
    }
}
