package com.jalvebex.miroro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.ui.Activity_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J27: a room item opens the live room, which plays the room's stream, carries a sent danmu into the chat and follows the anchor. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends AppTestBase {

    @Test
    public void roomItemOpensThePlayingRoomWithChatAndFollow() throws Exception {
        Activity_Settings from = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        login(from, "13800000002");
        assertTrue(LoginHelper.open(from, "1", "1005", null, null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoPlayer_.class.getName(), intent.getComponent().getClassName());

        VideoPlayer player = Robolectric.buildActivity(VideoPlayer_.class, intent).setup().get();
        assertTrue("room not loaded", waitFor(() -> player.getPlayInfo().getRoomInfo() != null));
        assertEquals("Alice", player.getPlayInfo().getRoomInfo().creator);
        assertTrue("not playing", waitFor(() -> player.getPlayer() != null && player.getPlayer().isPlaying()));

        ((EditText) player.findViewById(R.id.et_danmu)).setText("hello room");
        player.findViewById(R.id.btn_send_danmu).performClick();
        RecyclerView chat = (RecyclerView) player.findViewById(R.id.list_banrrage);
        assertTrue("sent danmu not in the chat", waitFor(() -> chat.getAdapter().getItemCount() > 0));

        player.findViewById(R.id.like_button).performClick();
        waitForText(player, "已关注");
    }
}
