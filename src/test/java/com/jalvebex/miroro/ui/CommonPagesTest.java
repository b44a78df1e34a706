package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Activity_Common's pages that nothing in the app opens (push list, favourites, upload, password), started with their mode as Activity_Common reads it. */
@RunWith(RobolectricTestRunner.class)
public class CommonPagesTest extends AppTestBase {

    private Activity host;

    @org.junit.Before
    public void loginAlice() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        login(host, "13800000001");
    }

    private static String follows() {
        try {
            return call("api/subscribe/list.htm").toString();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<Activity_Common> page(String mode, String value) throws Exception {
        String param = new JSONObject().put("param1", mode).put("param2", value).toString();
        return Robolectric.buildActivity(Activity_Common.class,
                new Intent(host, Activity_Common.class).putExtra("mParameter", param)).setup();
    }

    /** The push list shows a followed anchor; switching his pushes off reaches the server as the page closes. Scrolled to its end, it lists each of Alice's 25 followees once, the loading footer gone. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void pushListSwitchReachesTheServer() throws Exception {
        call("api/subscribe/add.htm", "uid", "1008"); // Alice follows Bob
        for (int i = 0; i < 24; i++) { // and 24 more: two pages
            call("api/subscribe/add.htm", "uid", http("api/user/loginBySns.htm?type=qq&uid=" + i).getJSONObject("data").getString("uid"));
        }
        ActivityController<Activity_Common> controller = page("4", "");
        Activity_Common page = controller.get();
        tap(page, "Bob", R.id.btn_toggle);
        drawFrame(page.getWindow().getDecorView()); // the list draws with its anchor shown
        com.jalvebex.miroro.host.ServerRule.shown(page, R.id.user_name); // laid out as a phone shows it
        android.view.ViewGroup column = (android.view.ViewGroup) page.findViewById(R.id.lv_list).getParent();
        android.view.View row = column.getChildAt(0); // the global switch, labelled, above the anchors' rows
        assertTrue("no labelled global switch above the list", findText(row, page.getString(R.string.str_settings_subnotify)) != null && row.findViewById(R.id.btn_toggle).getWidth() < column.getWidth() / 4);
        android.widget.ListView list = page.findViewById(R.id.lv_list);
        for (int i = 0; i < 4 && list.getFooterViewsCount() > 0; i++) { // to the list's end, where it asks for more
            int before = list.getCount();
            list.setSelection(before - 1);
            waitFor(() -> list.getCount() != before);
        }
        java.util.Set<String> listed = new java.util.HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof com.jalvebex.miroro.constants.UserInfo2) {
                assertTrue("listed twice", listed.add(((com.jalvebex.miroro.constants.UserInfo2) list.getItemAtPosition(i)).uid));
            }
        }
        assertEquals(25, listed.size());
        assertEquals("footer left", 0, list.getFooterViewsCount());
        controller.pause().stop().destroy();
        assertTrue(waitFor(() -> follows().contains("\"push\":false")));
    }

    /** Favourites: each keyword bubble fits a row of the flow and, round after round, shows its whole word and covers no other; three keyword taps bring the anchors of that game, all checked; "follow all" follows them. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
    public void favouritesFollowTheRecommendedAnchors() throws Exception {
        for (int i = 0; i < 6; i++) { // a new random layout each opening
            ActivityController<Activity_Common> opening = page("6", "");
            waitForText(opening.get(), "PUBG Mobile");
            wordsWhole(opening.get().findViewById(R.id.hotkeyflow));
            opening.pause().stop().destroy();
        }
        ActivityController<Activity_Common> controller = page("6", "");
        Activity_Common page = controller.get();
        android.view.ViewGroup flow = page.findViewById(R.id.hotkeyflow);
        waitForText(page, "PUBG Mobile");
        for (int i = 0; i < flow.getChildCount(); i++) {
            int size = flow.getChildAt(i).getLayoutParams().height;
            assertTrue(size + " px bubble in a " + flow.getHeight() + " px flow", size <= flow.getHeight() / 4);
        }
        for (int i = 0; i < 3; i++) {
            wordsWhole(flow);
            tap(page, "PUBG Mobile");
        }
        waitForText(page, "Bob");
        tap(page, page.getString(R.string.csrec_lbl_follow_all));
        assertTrue(waitFor(() -> follows().contains("Bob")));
        controller.pause().stop().destroy();
    }

    /** Each shown bubble holds its whole word (no line past its view's maxLines or height) and covers no other bubble. */
    private static void wordsWhole(android.view.ViewGroup flow) {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        drawFrame(flow); // the last round's bubbles end their exit and hide
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        java.util.List<android.graphics.Rect> shown = new java.util.ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            android.view.View bubble = flow.getChildAt(i);
            if (bubble.getVisibility() != android.view.View.VISIBLE) continue;
            TextView word = (TextView) ((android.view.ViewGroup) bubble).getChildAt(0);
            android.text.Layout lines = word.getLayout();
            assertTrue(word.getText() + " cut", lines.getLineCount() <= word.getMaxLines() && lines.getHeight() <= word.getHeight() - word.getTotalPaddingTop() - word.getTotalPaddingBottom()
                    && word.getLeft() >= 0 && word.getTop() >= 0 && word.getRight() <= bubble.getWidth() && word.getBottom() <= bubble.getHeight());
            android.graphics.Rect r = new android.graphics.Rect(bubble.getLeft(), bubble.getTop(), bubble.getRight(), bubble.getBottom());
            for (android.graphics.Rect other : shown) {
                assertTrue(word.getText() + " covers another bubble", !android.graphics.Rect.intersects(r, other));
            }
            shown.add(r);
        }
        assertTrue("no bubble shown", !shown.isEmpty());
    }

    /** Upload (its parameter handed on as "uploadParam"): a photo from the album goes to the Qiniu stand-in and becomes the avatar. */
    @Test
    public void uploadedPhotoBecomesTheAvatar() throws Exception {
        ActivityController<Activity_Common> controller = page("7", "{\"type\":\"2\",\"path\":\"1004\"}"); // an avatar (QiniuFileUpload.TYPE_AVATAR)
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(tv.galleryfinal.GalleryActivity.class, pick).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue("not uploaded", waitFor(controller.get()::isFinishing));
        String avatar = call("api/user/profile.htm", "uid", "1004").getJSONObject("data").getJSONObject("userCardInfo").getString("avatar");
        assertTrue(avatar, avatar.contains("jellyfish/avatar/1004/"));
        controller.pause().stop().destroy();
    }

    /** Password: the change reaches the server, and the toast says the change is made (not the tags). */
    @Test
    public void passwordChangeIsConfirmed() throws Exception {
        ActivityController<Activity_Common> controller = page("8", "");
        Activity_Common page = controller.get();
        ((TextView) page.findViewById(R.id.et_currentPwd)).setText("123456");
        ((TextView) page.findViewById(R.id.et_newPwd)).setText("654321");
        ((TextView) page.findViewById(R.id.et_confirmPwd)).setText("654321");
        TextView save = page.findViewById(R.id.tv_resetPwd);
        assertTrue("保存 can't be read", contrast(save.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) save.getBackground()).getColor()) >= 4.5);
        save.performClick();
        assertTrue(waitFor(page::isFinishing));
        assertTrue(ShadowToast.showedToast("修改成功"));
        controller.pause().stop().destroy();
        LoginManager.getInstance().clearUser();
        LoginManager.getInstance().loginWithCredentials("13800000001", "654321", host, null);
        assertTrue("the new password is refused", waitFor(() -> LoginManager.getInstance().isLoggedIn()));
    }

    /** Password: the user saves and goes back before the answer comes; the changed password is still kept for the next silent login. */
    @Test
    public void passwordChangedAfterLeavingIsKept() throws Exception {
        ActivityController<Activity_Common> controller = page("8", "");
        Activity_Common page = controller.get();
        ((TextView) page.findViewById(R.id.et_currentPwd)).setText("123456");
        ((TextView) page.findViewById(R.id.et_newPwd)).setText("654321");
        ((TextView) page.findViewById(R.id.et_confirmPwd)).setText("654321");
        page.findViewById(R.id.tv_resetPwd).performClick();
        page.onBackPressed();
        controller.pause().stop().destroy();
        String saved = tv.miroro.zues.CryptoUtils.encrypt("654321");
        assertTrue("not kept", waitFor(() -> saved.equals(com.jalvebex.miroro.prefs.PrefsManager.getInstance().getPassword())));
    }
}
