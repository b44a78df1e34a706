package com.jalvebex.miroro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.ui.Activity_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game video (item type 3) opens in the game-room player: it plays, and its panel shows the video and takes a comment. */
@RunWith(RobolectricTestRunner.class)
public class GameVideoTest extends AppTestBase {

    @Test
    public void videoItemPlaysAndTakesAComment() throws Exception {
        Activity_Settings from = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        login(from, "13800000002");
        String videoId = call("api/gamezone/upload/upload.htm", "name", "Final round", "desc", "a close one",
                "gameName", "Chess", "screenshot", "", "uri", "http://127.0.0.1/v/1.mp4")
                .getJSONObject("data").getString("videoId");
        assertTrue(LoginHelper.open(from, "3", videoId, null, null));
        VideoPlayer player = next(from, VideoPlayer_.class);
        assertTrue("not playing", waitFor(() -> player.getPlayer() != null && player.getPlayer().isPlaying()));
        waitForText(player, "Final round");
        waitForText(player, "a close one");

        player.findViewById(R.id.tv_comment).performClick();
        EditText input = (EditText) player.findViewById(R.id.et_input);
        input.setText("nice play");
        player.findViewById(R.id.tv_btn_send).performClick();
        assertTrue("comment not sent", waitFor(() -> input.getText().length() == 0));
        waitForText(player, "nice play");
        assertEquals(1, call("api/timeline/detail.htm", "id",
                player.getPlayerState().getSourceConfig().remark).getJSONObject("data").getJSONArray("items").length());
    }
}
