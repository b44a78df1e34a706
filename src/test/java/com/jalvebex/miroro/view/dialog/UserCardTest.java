package com.jalvebex.miroro.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.player.VideoPlayer_;
import com.jalvebex.miroro.player.dialog.UserActionDialog;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.ui.Activity_Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J29: in her own room the owner opens a viewer's card, manages him, makes him an admin and mutes him; the server keeps both. */
@RunWith(RobolectricTestRunner.class)
public class UserCardTest extends AppTestBase {

    private static final String ROOM = "1005", ALICE = "1004", BOB = "1008";

    @Test
    public void ownerMakesAdminAndMutesFromTheCard() throws Exception {
        Activity_Settings from = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        login(from, "13800000001");
        assertTrue(LoginHelper.open(from, "1", ROOM, null, null));
        VideoPlayer room = Robolectric.buildActivity(VideoPlayer_.class, shadowOf(from).getNextStartedActivity()).setup().get();

        Navigator.showUserProfile(room, new JSONObject(), ROOM, BOB, ALICE, false);
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("profile") != null));
        UserProfileDialog card = (UserProfileDialog) room.getSupportFragmentManager().findFragmentByTag("profile");
        TextView manage = (TextView) card.getDialog().findViewById(R.id.tv_profile_manage);
        assertTrue("no manage entry", waitFor(() -> "管理".equals(manage.getText().toString())));
        assertEquals("Bob", ((TextView) card.getDialog().findViewById(R.id.tv_profile_nickname)).getText().toString());

        manage.performClick();
        confirm(R.id.rlAddAdmin, "已设置 Bob 为房管");
        manage.performClick();
        confirm(R.id.rlForbidSay, "已禁言 Bob");

        // the server now counts Bob among the room's admins
        String[] level = new String[1];
        ApiClient.getInstance().getUserProfile(BOB, ROOM, new ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(String body, JSONObject json) {
                level[0] = json.optJSONObject("data").optString("managerLevel");
            }

            public void onFailure(int errCode, String errMsg) {
            }
        });
        assertTrue(waitFor(() -> level[0] != null));
        assertEquals("1", level[0]);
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
