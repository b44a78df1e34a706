package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.view.activity.EditAutographActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Editing one's own profile: the change reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AppTestBase {

    private static JSONObject profile() throws Exception {
        String uid = String.valueOf(LoginManager.getInstance().getUser().startTime);
        return call("api/user/profile.htm", "uid", uid).getJSONObject("data").getJSONObject("userCardInfo");
    }

    /** Alice, logged in, touches the mine tab's head icon: her user info page, showing her name. */
    private static Activity_Common openAlicesInfo() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        main.findViewById(R.id.iv_head_icon).performClick();
        Activity_Common info = openedFrom(main, Activity_Common.class);
        assertEquals("Alice", waitForText(info, "Alice").getText().toString());
        return info;
    }

    /** The mine tab's head icon opens the user info page, her phone in its 手机号 row; its nickname row edits the nickname at the server. */
    @Test
    public void nicknameChangeReachesTheServer() throws Exception {
        Activity_Common info = openAlicesInfo();
        assertEquals("her phone account's number as the bound phone", "13800000001",
                ((android.widget.TextView) info.findViewById(R.id.user_phone_right)).getText().toString());
        info.findViewById(R.id.user_nickname_layout).performClick();
        Activity_Common common = openedFrom(info, Activity_Common.class);
        ((EditText) common.findViewById(R.id.et_nickname)).setText("Alicia");
        android.widget.TextView save = common.findViewById(R.id.tv_save), cost = common.findViewById(R.id.tv_notify); // 保存 and 本次修改免费 on the page
        int page = ((android.graphics.drawable.ColorDrawable) common.getWindow().getDecorView().getBackground()).getColor();
        assertTrue("保存 or its cost can't be read", contrast(save.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) save.getBackground()).getColor()) >= 4.5
                && contrast(cost.getCurrentTextColor(), page) >= 4.5);
        save.performClick();
        assertTrue("the page did not close", waitFor(common::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(common).getResultCode());
        assertEquals("Alicia", profile().getString("nickname"));
    }

    /** At a phone's screen the user info page's gender row offers male and female, both whole; a touch on 男 reaches the server. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void genderChangeReachesTheServer() throws Exception {
        Activity_Common info = openAlicesInfo();
        info.findViewById(R.id.user_sex_layout).performClick();
        android.app.Dialog genders = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(genders.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog lays out
        touch(genders.findViewById(R.id.cb_shd), info.getString(R.string.male)); // the last row, cut by taller rows
        android.widget.TextView shown = info.findViewById(R.id.user_sex);
        assertTrue("not changed", waitFor(() -> info.getString(R.string.male).contentEquals(shown.getText())));
        assertEquals("male", profile().getString("gender"));
    }

    /** The user info page's 金币 row opens the recharge page for the logged-in user, its session token in the URL. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void rechargeRowCarriesTheSession() throws Exception {
        Activity_Common info = openAlicesInfo();
        touch(info.findViewById(R.id.user_recharge_layout));
        android.content.Intent h5 = shadowOf(info).getNextStartedActivity();
        assertEquals(Activity_H5.class.getName(), h5.getComponent().getClassName());
        String url = h5.getBundleExtra("extra").getString("");
        assertTrue(url, url.contains("token=" + com.jalvebex.miroro.parser.ApiClient.getInstance().token));
    }

    /** The owner taps her signature on her room's anchor tab; the new signature reaches the server, and her room, reopened, shows it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void signatureChangeReachesTheServer() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        com.jalvebex.miroro.player.VideoPlayer room = anchorTab(main, "Alice's room");
        assertTrue(waitFor(() -> room.findViewById(R.id.tv_userpage_autograph) != null));
        room.findViewById(R.id.tv_userpage_autograph).performClick();
        EditAutographActivity edit = next(room, EditAutographActivity.class);
        ((EditText) edit.findViewById(R.id.et_edit_autograph_input)).setText("Plays every night");
        edit.findViewById(R.id.tv_edit_autograph_submit).performClick();
        assertTrue("the page did not close", waitFor(edit::isFinishing));
        assertEquals("Plays every night", profile().getString("signature"));
        room.finish();
        com.jalvebex.miroro.player.VideoPlayer again = anchorTab(main, "Alice's room");
        assertTrue("the saved signature not shown", waitFor(() -> again.findViewById(R.id.tv_userpage_autograph) != null
                && "Plays every night".contentEquals(((android.widget.TextView) again.findViewById(R.id.tv_userpage_autograph)).getText())));
    }

    /** At a phone's screen the avatar gallery's add cell opens the photo dialog, whose rows read 拍照 and 从相册选择; a touch on the album's row opens the album. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void photoDialogRowsReadAndTakeTouches() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        com.jalvebex.miroro.player.VideoPlayer room = anchorTab(startMain(), "Alice's room");
        assertTrue(waitFor(() -> room.findViewById(R.id.iv_userpage_avatar) != null));
        room.findViewById(R.id.iv_userpage_avatar).performClick();
        com.jalvebex.miroro.view.activity.AvatarGalleryActivity gallery = next(room, com.jalvebex.miroro.view.activity.AvatarGalleryActivity.class);
        android.widget.GridView grid = gallery.findViewById(R.id.gv_avatar_gallery);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // the add cell
        assertTrue(waitFor(() -> gallery.getSupportFragmentManager().findFragmentByTag("choose") != null));
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("choose")).getDialog();
        android.widget.TextView camera = dialog.findViewById(R.id.take_photo); // the camera, a device, is not run here
        assertTrue("拍照 not shown", camera.isShown() && camera.getHeight() > 0 && "拍照".contentEquals(camera.getText()));
        touch(dialog.findViewById(R.id.photo_album), "从相册选择");
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, shadowOf(gallery).getNextStartedActivity().getAction());
    }
}
