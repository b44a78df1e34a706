package com.jalvebex.miroro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.ui.Activity_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A live room opened from the home tab: its loyal-fans tab shows the users who sent the room gifts, most coins first. */
@RunWith(RobolectricTestRunner.class)
public class LoyalFansTabTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h1400dp") // room for the tab's header under the player
    public void loyalFansTabShowsTheGiftSenders() throws Exception {
        Activity_Settings from = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        login(from, "13800000003");
        assertEquals(0, call("api/gift/send.htm", "roomId", "1005", "count", "5").optInt("code", -1));
        login(from, "13800000002");
        assertEquals(0, call("api/gift/send.htm", "roomId", "1005", "count", "2").optInt("code", -1));

        MiroRoTV main = startMain();
        tap(main, "Alice's room"); // on the home tab's live grid
        VideoPlayer player = next(main, VideoPlayer_.class);
        ViewPager tabs = (ViewPager) player.findViewById(R.id.vp_main);
        assertTrue("room not loaded", waitFor(() -> player.getPlayInfo().getRoomInfo() != null && tabs.getAdapter() != null));
        assertEquals("铁粉", tabs.getAdapter().getPageTitle(2));
        tabs.setCurrentItem(2);
        waitForText(player, "2人在线 · Alice的铁粉团");
        // the first fan stands in the middle of the header, the second beside
        assertTrue(waitForText(player, "Carol").getId() == R.id.tv_name1);
        assertTrue(waitForText(player, "Bob").getId() == R.id.tv_name2);
        android.widget.TextView open = (android.widget.TextView) player.findViewById(R.id.tv_loyal_open);
        assertTrue("开通铁粉 can't be read", contrast(open.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) open.getBackground()).getColor()) >= 4.5);
    }
}
