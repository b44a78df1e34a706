package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

/** In her room's anchor tab the owner adds a manager by nickname on the manage page, which lists him after its 24 others, and its blocked users tab lists the blocked, walked to its end each once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RoomInfoTest extends AppTestBase {

    @Test
    public void managersAndBlockedUsers() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        assertEquals(0, call("api/room/forbid.htm", "roomId", "1005", "uid", "1012").getInt("code")); // Carol blocked
        String[] viewers = new String[24]; // and 24 more, each blocked and a manager: both lists run past a page
        for (int i = 0; i < viewers.length; i++) {
            org.json.JSONObject viewer = http("api/user/loginBySns.htm?type=qq&uid=" + i).getJSONObject("data");
            viewers[i] = viewer.getString("nickname");
            call("api/room/forbid.htm", "roomId", "1005", "uid", viewer.getString("uid"));
            call("api/room/addAdmin.htm", "roomId", "1005", "uid", viewer.getString("uid"));
        }
        MiroRoTV main = startMain();
        VideoPlayer room = anchorTab(main, "Alice's room");
        tap(room, "管理");
        View back = room.findViewById(R.id.back_icon), detail = room.findViewById(R.id.detail_icon), page = room.findViewById(R.id.vp_main);
        assertTrue("the title bar's icons overlap", detail.isShown() && detail.getLeft() >= back.getRight());
        ((android.support.design.widget.AppBarLayout) room.findViewById(R.id.appbar)).setExpanded(false, false); // as a drag up does
        ShadowLooper.idleMainLooper();
        int[] at = new int[2], top = new int[2];
        waitForText(room, "添加房管").getLocationInWindow(at);
        page.getLocationInWindow(top);
        assertTrue("添加房管 below the page", at[1] < top[1] + page.getHeight());
        tap(room, "添加房管"); // by nickname, as the dialog asks
        Dialog add = ShadowDialog.getLatestDialog();
        findEdit((android.view.ViewGroup) add.findViewById(cn.pedant.SweetAlert.R.id.content_text).getParent()).setText("Bob");
        add.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        scrollToEnd(find(room.getWindow().getDecorView(), com.jalvebex.miroro.player.ui.View_Manager.class), "Bob", viewers[0]); // the 25th manager
        View bob = waitForText(room, "Bob");
        while (bob.findViewById(R.id.user_right_iv) == null) {
            bob = (View) bob.getParent();
        }
        android.widget.ImageView remove = (android.widget.ImageView) bob.findViewById(R.id.user_right_iv); // the owner's delete control on his row
        assertTrue("no delete control shown", remove.isShown() && remove.getDrawable() != null);
        tap(room, "黑名单");
        TextView header = waitForText(room, room.getString(R.string.str_del_blacklist_title)); // the list's header, its only action
        assertTrue("the header offers to block", findText(room.getWindow().getDecorView(), room.getString(R.string.im_add_to_blacklist)) == null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the tab's scroll ends
        drawFrame(header);
        touch(header);
        assertTrue("its label opens no dialog", findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), header.getText().toString()) != null);
        ShadowDialog.getLatestDialog().dismiss();
        View row = waitForText(room, "Carol"); // her row: name and ID beside the avatar, and 删除
        assertTrue(row.getHeight() > 0 && waitForText(room, "ID: 1012").getHeight() > 0);
        while (row.findViewById(R.id.tv_del) == null) {
            row = (View) row.getParent();
        }
        assertEquals("删除", ((TextView) row.findViewById(R.id.tv_del)).getText().toString());
        tap(room, "Carol", R.id.tv_del);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue("still blocked", waitFor(() -> findText(room.getWindow().getDecorView(), "Carol") == null));
        scrollToEnd(find(room.getWindow().getDecorView(), com.jalvebex.miroro.player.ui.View_BlackList.class), viewers[23], viewers[0]);
    }

    /** A manager's delete, posted on the app's bus, refreshes the manage page's blocked list. */
    @Test
    public void deletedManagerRefreshesTheBlockedList() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        org.json.JSONObject viewer = http("api/user/loginBySns.htm?type=qq&uid=0").getJSONObject("data");
        call("api/room/forbid.htm", "roomId", "1005", "uid", viewer.getString("uid"));
        VideoPlayer room = anchorTab(startMain(), "Alice's room");
        tap(room, "管理");
        tap(room, "黑名单");
        waitForText(room, viewer.getString("nickname")); // the list loaded
        assertEquals(0, call("api/room/forbid.htm", "roomId", "1005", "uid", "1012").getInt("code")); // Carol blocked since
        tv.miroro.zues.bus.RxBusHelper.post(new com.jalvebex.miroro.base.bus.events.DeleteManagerEvent());
        android.support.v7.widget.RecyclerView list = find(find(room.getWindow().getDecorView(), com.jalvebex.miroro.player.ui.View_BlackList.class), android.support.v7.widget.RecyclerView.class);
        assertTrue("the blocked list not refreshed", waitFor(() -> list.getAdapter().getItemCount() == 3)); // its header and two rows
        list.smoothScrollBy(0, 1600);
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
