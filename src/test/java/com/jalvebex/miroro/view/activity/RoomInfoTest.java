package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.player.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J30: in her room's anchor tab the owner adds a manager by nickname on the manage page, which lists him, and its blocked users tab lists the blocked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // the streamer page sizes its panels from the screen
public class RoomInfoTest extends AppTestBase {

    @Test
    public void managersAndBlockedUsers() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        assertEquals(0, call("api/room/forbid.htm", "roomId", "1005", "uid", "1012").getInt("code")); // Carol blocked
        MiroRoTV main = startMain();
        VideoPlayer room = anchorTab(main, "Alice's room");
        tap(room, "管理");
        tap(room, "添加房管"); // by nickname, as the dialog asks
        Dialog add = ShadowDialog.getLatestDialog();
        findEdit((android.view.ViewGroup) add.findViewById(cn.pedant.SweetAlert.R.id.content_text).getParent()).setText("Bob");
        add.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitForText(room, "Bob");
        tap(room, "黑名单");
        waitForText(room, room.getString(R.string.str_del_blacklist_title)); // the list's header
        waitForText(room, "Carol");
    }

    private static EditText findEdit(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
        }
        return null;
    }
}
