package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.constants.ImageInfo;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.view.activity.user.EditUserTagsActivity;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The user's tags, name and avatar gallery, each edit reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class UserEditScreensTest extends AppTestBase {

    private static final String PHONE = "13800000001";

    /** A field of the server's record of the logged-in user (as the server holds it). */
    private Object serverUser(String field) throws Exception {
        Object store = get(server, "store");
        Object user = ((Map<?, ?>) get(store, "accounts")).get(PHONE);
        return get(user, field);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The owner taps the tags on her room's anchor tab (保存 readable on the bar) and adds one; her room, reopened, shows it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void addedTagIsSavedOnTheServer() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
        MiroRoTV main = startMain();
        VideoPlayer room = anchorTab(main, "Alice's room");
        assertTrue(waitFor(() -> room.findViewById(R.id.ll_user_tags) != null));
        room.findViewById(R.id.ll_user_tags).performClick();
        EditUserTagsActivity tags = next(room, EditUserTagsActivity.class);
        assertEquals(tags.getString(R.string.csrec_input_tag_tip), String.valueOf(((TextView) tags.findViewById(R.id.et_input)).getHint()));
        TextView save = tags.findViewById(R.id.tv_chang_tag_submit);
        assertTrue("保存 can't be read on its bar", contrast(save.getCurrentTextColor(), ((ColorDrawable) ((View) save.getParent()).getBackground()).getColor()) >= 4.5);
        for (String tag : new String[]{"Chess", "Go"}) {
            ((TextView) tags.findViewById(R.id.et_input)).setText(tag);
            tags.findViewById(R.id.tv_input_tags_confirm).performClick();
        }
        tags.findViewById(R.id.tv_chang_tag_submit).performClick();
        assertTrue("tags not saved", waitFor(tags::isFinishing));
        assertEquals("Chess,Go", serverUser("tags"));
        room.finish();
        VideoPlayer again = anchorTab(main, "Alice's room");
        assertTrue("the saved tags not shown", waitFor(() -> again.findViewById(R.id.ll_user_tags) != null
                && findText(again.findViewById(R.id.ll_user_tags), "Go") != null));
        ShadowLooper.idleMainLooper();
        int[] chess = new int[2], go = new int[2];
        findText(again.findViewById(R.id.ll_user_tags), "Chess").getLocationInWindow(chess);
        findText(again.findViewById(R.id.ll_user_tags), "Go").getLocationInWindow(go);
        assertTrue("the tags touch", go[0] > chess[0] + findText(again.findViewById(R.id.ll_user_tags), "Chess").getWidth());
    }

    /** At a phone's screen the signature page (her anchor tab's signature) shows its bar on top, back drawing an image, then the field and 提交; a touch at back closes it unsaved. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void signaturePageBackClosesItUnsaved() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
        VideoPlayer room = anchorTab(startMain(), "Alice's room");
        assertTrue(waitFor(() -> room.findViewById(R.id.tv_userpage_autograph) != null));
        room.findViewById(R.id.tv_userpage_autograph).performClick();
        EditAutographActivity edit = next(room, EditAutographActivity.class);
        ShadowLooper.idleMainLooper();
        View back = edit.findViewById(R.id.back_icon), field = edit.findViewById(R.id.et_edit_autograph_input);
        View submit = edit.findViewById(R.id.tv_edit_autograph_submit);
        assertTrue("back draws no image", ((ImageView) back).getDrawable() != null);
        assertTrue("the field and 提交 not under the bar", top(back) + back.getHeight() <= top(field) && top(field) + field.getHeight() <= top(submit)
                && top(submit) + submit.getHeight() <= edit.getWindow().getDecorView().getHeight());
        ((TextView) field).setText("Plays every night");
        int[] at = new int[2];
        back.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            back.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + back.getWidth() / 2f, at[1] + back.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
        assertTrue("back did not close the page", edit.isFinishing());
        assertEquals("", serverUser("signature"));
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** Nothing in the app opens the rename page: the test starts it as its presenter expects. */
    @Test
    public void renameReachesTheServer() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
        ModifyNameActivity rename = Robolectric.buildActivity(ModifyNameActivity.class,
                intent(ModifyNameActivity.class).putExtra("type", 1).putExtra("origname", "Alice")).setup().get();
        waitForText(rename, rename.getString(R.string.str_modify_free));
        assertEquals(rename.getString(R.string.modify_name_hint), String.valueOf(((TextView) rename.findViewById(R.id.et_nickname)).getHint()));
        ((TextView) rename.findViewById(R.id.et_nickname)).setText("Alicia");
        rename.findViewById(R.id.tv_save).performClick();
        assertTrue("not renamed", waitFor(rename::isFinishing));
        assertEquals("Alicia", serverUser("nickname"));
        assertEquals("the app's user (which the mine tab shows) has the new name", "Alicia", com.jalvebex.miroro.login.LoginManager.getInstance().getUser().nickname);
    }

    /** The rename page whose cost query the server refuses (no session) hides its form under the login-needed view. */
    @Test
    public void renameWithoutASessionAsksToLogIn() throws Exception {
        ModifyNameActivity rename = Robolectric.buildActivity(ModifyNameActivity.class,
                intent(ModifyNameActivity.class).putExtra("type", 1).putExtra("origname", "Alice")).setup().get();
        assertTrue("the form shows beside the refusal", waitFor(() -> !rename.findViewById(R.id.rl_content).isShown()
                && rename.findViewById(R.id.empty_view).isShown()));
    }

    /** The owner taps her avatar on her room's anchor tab: the gallery adds a picked photo through the uploader, then deletes one. */
    @Test
    public void galleryUploadsAPickedPhotoAndDeletesOne() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
        assertEquals(0, call("api/user/addAvatar.htm", "url", "http://127.0.0.1/7001.png").getInt("code"));
        MiroRoTV main = startMain();
        VideoPlayer room = anchorTab(main, "Alice's room");
        assertTrue(waitFor(() -> room.findViewById(R.id.iv_userpage_avatar) != null));
        room.findViewById(R.id.iv_userpage_avatar).performClick();
        AvatarGalleryActivity gallery = next(room, AvatarGalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gv_avatar_gallery);
        assertEquals(2, grid.getAdapter().getCount()); // her avatar and the add cell

        grid.performItemClick(null, 1, 1); // the add cell
        ((DialogFragment) dialog(gallery, "choose")).getDialog().findViewById(R.id.photo_album).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(gallery).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // "done" takes once the picture is loaded and its crop frame set
        assertTrue("crop not done", waitFor(() -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && cropper.isFinishing()));
        shadowOf(gallery).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue("not added", waitFor(() -> grid.getAdapter().getCount() == 3));
        String url = ((ImageInfo) grid.getAdapter().getItem(1)).avatar;
        byte[] cropped = Files.readAllBytes(new File(StoragePaths.accountThumbnailDir, "cropped").toPath());
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes()); // served back from the upload host
        }

        grid.performItemClick(null, 0, 0);
        ((DialogFragment) dialog(gallery, "manage")).getDialog().findViewById(R.id.tv_remove_avatar).performClick();
        assertTrue("not deleted", waitFor(() -> grid.getAdapter().getCount() == 2));
        assertEquals(url, ((ImageInfo) grid.getAdapter().getItem(0)).avatar);
        assertEquals(1, ((List<?>) serverUser("avatars")).size());
    }

    private static Object dialog(AvatarGalleryActivity gallery, String tag) throws InterruptedException {
        assertTrue(tag, waitFor(() -> gallery.getSupportFragmentManager().findFragmentByTag(tag) != null));
        return gallery.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
