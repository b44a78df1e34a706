package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.player.VideoPlayer_;
import com.jalvebex.miroro.ui.Activity_Scheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A game zone link opens the game's zone, which shows that game's live rooms from the server (and downloads the game). */
@RunWith(RobolectricTestRunner.class)
public class GameZoneActivityTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void gameZoneLinkShowsTheGamesRooms() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chushoutv://gamezone?gameId=Honor%20of%20Kings"));
        Intent next = shadowOf(Robolectric.buildActivity(Activity_Scheme.class, link).setup().get()).getNextStartedActivity();
        assertEquals(GameZoneActivity.class.getName(), next.getComponent().getClassName());

        GameZoneActivity zone = Robolectric.buildActivity(GameZoneActivity.class, next).setup().get();
        waitForText(zone, "Alice's room");
        waitForText(zone, "Carol's room");
        assertNull(findText(zone.getWindow().getDecorView(), "Bob's room"));
        View card = (View) waitForText(zone, "Carol's room").getParent();
        assertTrue("a blank icon band in the room's card", !card.findViewById(R.id.iv_icon).isShown());

        // the banner's picture fills the banner frame's width, taller than a thumbnail
        View frame = zone.findViewById(R.id.fl_game_zone_banner);
        View picture = ((ViewGroup) zone.findViewById(R.id.ad_gallery)).getChildAt(0).findViewById(R.id.iv_image);
        assertEquals(frame.getWidth(), picture.getWidth());
        assertTrue(picture.getHeight() > frame.getHeight() / 2);

        View icon = zone.findViewById(R.id.iv_game_icon);
        assertEquals("the game's icon is cut to a band", icon.getHeight(), icon.getWidth());
        // the game's info row has a size, and a tap on it opens the game's official room
        View info = zone.findViewById(R.id.rl_game_info);
        assertTrue(info.getMeasuredWidth() > 0 && info.getMeasuredHeight() > 0);
        info.performClick();
        assertEquals(VideoPlayer_.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());

        // its download button downloads the game's package in the app
        KasConfigManager.getInstance().offlineMode = KasConfigManager.getInstance().debugMode = true; // storage, wifi
        zone.findViewById(R.id.tv_download_button).performClick();
        TextView ask = (TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        assertEquals(zone.getString(R.string.str_download_check, "Honor of Kings"), ask.getText().toString());
    }
}
