package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** J31: the picture viewer shows the given pictures, and its menu saves the shown one into the app's folder. */
@RunWith(RobolectricTestRunner.class)
public class ShowBigImageTest {

    @Test
    public void savesTheShownPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBigImageActivity.class)
                .putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList("file://" + picture.getPath(), "file:///sdcard/other.png")));
        ShowBigImageActivity viewer = Robolectric.buildActivity(ShowBigImageActivity.class, intent).setup().get();
        assertEquals(2, viewer.photoViewPager.getAdapter().getCount());

        viewer.findViewById(R.id.iv_extra).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment menu = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("picOperateDialog");
        menu.getDialog().findViewById(R.id.tv_operate_01).performClick();

        File saved = new File(StoragePaths.miroroDataDir, "beach.png");
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("图片已保存到 " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }
}
