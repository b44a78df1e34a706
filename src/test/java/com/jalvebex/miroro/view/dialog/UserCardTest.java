package com.jalvebex.miroro.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.player.dialog.UserActionDialog;
import com.jalvebex.miroro.MiroRoTV;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** In her own room (from the home tab) the owner opens a viewer's card from the contribution board, manages him, makes him an admin and mutes him; the server keeps both; 查看主页 opens his space. */
@RunWith(RobolectricTestRunner.class)
public class UserCardTest extends AppTestBase {

    private static final String ROOM = "1005", ALICE = "1004", BOB = "1008";

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void ownerMakesAdminAndMutesFromTheCard() throws Exception {
        // Bob sends Alice's room a flower (the first gift kind): he leads its contribution board
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        assertEquals(0, call("api/gift/sendItem.htm", "roomId", ROOM, "giftId", "1016").getInt("code"));
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        VideoPlayer room = anchorTab(main, "Alice's room");
        tap(room, "贡献榜");
        boolean[] tapped = {false};
        assertTrue("Bob not on the board", waitFor(() -> tapped[0] || (tapped[0] = tapName(room.getWindow().getDecorView(), "Bob")))); // (the chat also names him)
        assertFalse("the board still loads", find(room.getWindow().getDecorView(), com.jalvebex.miroro.player.ui.View_Contribute_Detail.class)
                .findViewById(R.id.iv_loading).isShown());
        TextView leader = findText(find(room.getWindow().getDecorView(), com.jalvebex.miroro.player.ui.View_Contribute_Detail.class), "Bob");
        assertTrue("the leader's name can't be read", contrast(leader.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);

        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("profile") != null));
        UserProfileDialog card = (UserProfileDialog) room.getSupportFragmentManager().findFragmentByTag("profile");
        TextView manage = (TextView) card.getDialog().findViewById(R.id.tv_profile_manage);
        assertTrue("no manage entry", waitFor(() -> "管理".equals(manage.getText().toString())));
        assertEquals("Bob", ((TextView) card.getDialog().findViewById(R.id.tv_profile_nickname)).getText().toString());
        android.view.View posts = card.getDialog().findViewById(R.id.rl_profile_dynamics); // his one post
        ShadowLooper.idleMainLooper();
        assertTrue("the count row has no size", posts.isShown() && posts.getHeight() > 0);
        android.view.View follow = card.getDialog().findViewById(R.id.rl_profile_follow);
        assertTrue("follow past its row", follow.getTop() >= 0 && follow.getBottom() <= ((android.view.View) follow.getParent()).getHeight());
        TextView followText = (TextView) card.getDialog().findViewById(R.id.tv_profile_follow);
        for (int state : new int[]{R.string.str_subscribe_btn, R.string.str_already_subscribe_btn}) { // a touch follows him
            assertTrue(waitFor(() -> room.getString(state).equals(followText.getText().toString())));
            int background = ((android.graphics.drawable.GradientDrawable) follow.getBackground().getCurrent()).getColor().getDefaultColor();
            assertTrue(followText.getText() + " can't be read", contrast(followText.getCurrentTextColor(), background) >= 4.5);
            touch(follow);
        }

        manage.performClick();
        assertFalse("a room card offers the blacklist", ShadowDialog.getLatestDialog().findViewById(R.id.rl_blacklist).isShown());
        confirm(R.id.rlAddAdmin, "已设置 Bob 为房管");
        manage.performClick();
        confirm(R.id.rlForbidSay, "已禁言 Bob");
        card.getDialog().findViewById(R.id.tv_profile_his_detail).performClick(); // 查看主页: the card closes and his space opens
        ShadowLooper.idleMainLooper();
        android.content.Intent space = org.robolectric.Shadows.shadowOf(room).getNextStartedActivity();
        assertEquals("com.jalvebex.miroro.ui.Activity_MyRoom_", space.getComponent().getClassName());
        assertEquals(BOB, space.getStringExtra("mUserid"));

        // the server now counts Bob among the room's admins
        assertEquals("1", call("api/user/profile.htm", "uid", BOB, "roomId", ROOM).getJSONObject("data").optString("managerLevel"));
    }

    /** The owner mutes a viewer from his card: once the server has answered, the alert she confirmed in is gone. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void muteAlertClosesOnTheAnswer() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        assertEquals(0, call("api/gift/sendItem.htm", "roomId", ROOM, "giftId", "1016").getInt("code"));
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        VideoPlayer room = anchorTab(startMain(), "Alice's room");
        tap(room, "贡献榜");
        boolean[] tapped = {false};
        assertTrue("Bob not on the board", waitFor(() -> tapped[0] || (tapped[0] = tapName(room.getWindow().getDecorView(), "Bob"))));
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("profile") != null));
        TextView manage = (TextView) ((UserProfileDialog) room.getSupportFragmentManager().findFragmentByTag("profile")).getDialog().findViewById(R.id.tv_profile_manage);
        assertTrue("no manage entry", waitFor(() -> "管理".equals(manage.getText().toString())));
        manage.performClick();
        confirm(R.id.rlForbidSay, "已禁言 Bob");
        assertFalse("the alert stays", ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the shown name (the whole text) in the row that takes the tap. */
    private static boolean tapName(android.view.View v, String name) {
        if (v instanceof TextView && name.equals(((TextView) v).getText().toString()) && v.isShown()) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View) {
                v = (android.view.View) v.getParent();
            }
            return v.performClick();
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (tapName(((android.view.ViewGroup) v).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }

    /** Picks the action in the shown UserActionDialog, confirms it in the alert and waits for the server's answer as a toast. */
    private static void confirm(int action, String toast) throws InterruptedException {
        Dialog actions = ShadowDialog.getLatestDialog();
        assertTrue(actions instanceof UserActionDialog && actions.isShowing());
        actions.findViewById(action).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue("no answer: " + toast, waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }
}
