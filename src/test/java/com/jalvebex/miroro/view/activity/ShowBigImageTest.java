package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** In a room's anchor tab a viewer taps the anchor's avatar or a news picture: the picture viewer shows them, and its menu saves the shown one into the app's folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // the streamer page sizes its panels from the screen
public class ShowBigImageTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: the menu's 保存图片 shows and takes a touch
    public void avatarOpensTheViewerWhichSavesThePicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        assertEquals(0, call("api/user/addAvatar.htm", "url", "file://" + picture.getPath()).getInt("code"));

        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MiroRoTV main = startMain();
        VideoPlayer room = anchorTab(main, "Alice's room");
        assertTrue(waitFor(() -> room.findViewById(R.id.iv_userpage_avatar) != null));
        room.findViewById(R.id.iv_userpage_avatar).performClick();
        ShowBigImageActivity viewer = next(room, ShowBigImageActivity.class);
        assertEquals(1, viewer.photoViewPager.getAdapter().getCount());

        ImageView save = viewer.findViewById(R.id.iv_extra);
        assertTrue("the save button draws nothing", save.isShown() && save.getDrawable() != null);
        save.performClick();
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("picOperateDialog") != null);
        DialogFragment menu = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("picOperateDialog");
        touch(menu.getDialog().findViewById(R.id.tv_operate_01), "保存图片");

        File saved = new File(StoragePaths.miroroDataDir, "beach.png");
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("图片")));
        assertEquals("图片已保存到 " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    /** A picture of the anchor's news in her room's anchor tab opens in the room's picture viewer; saving one the server lacks fails. */
    @Test
    public void roomNewsPictureOpensTheViewer() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        assertEquals(0, call("api/rec/space/timeline/happen/add.htm", "content", "Sunset from the stage",
                "attachments", "news/sunset.jpg", "pixels", "40x30").getInt("code"));
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MiroRoTV main = startMain();
        VideoPlayer room = anchorTab(main, "Alice's room");
        View row = waitForText(room, "Sunset from the stage");
        while (row.findViewById(R.id.gp) == null) {
            row = (View) row.getParent();
        }
        ((ViewGroup) ((ViewGroup) row.findViewById(R.id.gp)).getChildAt(0)).getChildAt(0).performClick();
        PhotoViewPager viewer = (PhotoViewPager) room.findViewById(R.id.expanded_image);
        assertTrue("no viewer", viewer.isShown());
        assertEquals(1, viewer.getAdapter().getCount());

        viewer.findViewById(R.id.iv_extra).performClick(); // its save: the picture was never uploaded, so the server has no file
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("picOperateDialog") != null);
        ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("picOperateDialog")).getDialog().findViewById(R.id.tv_operate_01).performClick();
        assertTrue(waitFor(() -> room.getString(R.string.str_download_fail).equals(ShadowToast.getTextOfLatestToast())));
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) { // back through the window
            room.getWindow().getDecorView().dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        assertFalse("back left the room", room.isFinishing());
        assertTrue("back left the picture open", waitFor(() -> !viewer.isShown()));
    }
}
