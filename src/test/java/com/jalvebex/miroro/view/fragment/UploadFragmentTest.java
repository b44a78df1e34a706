package com.jalvebex.miroro.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.view.activity.SingleFragmentWithTitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import tv.galleryfinal.GalleryActivity;

/** The web page's upload page (nothing in the app opens it: its host is started as Android would) uploads a picked photo and hands its key back. */
@RunWith(RobolectricTestRunner.class)
public class UploadFragmentTest extends AppTestBase {

    @Test
    public void pickedPhotoIsUploadedAndHandedBack() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        Activity page = Robolectric.buildActivity(SingleFragmentWithTitleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleFragmentWithTitleActivity.class)
                        .putExtra("type", 7).putExtra("jsMethod", "onUploaded").putExtra("uploadParam", "{\"type\":\"2\",\"path\":\"1004\"}")).setup().get();
        assertTrue(page.findViewById(R.id.tv_btn).performClick()); // the page's upload button (the title reads the same)
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(photo.toPath(), bytes);
        Activity picker = Robolectric.buildActivity(GalleryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForText(page, page.getString(R.string.str_upload) + " 1");

        page.finish();
        assertEquals(101, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("onUploaded", result.getStringExtra("jsMethod"));
        ArrayList<Parcelable> keys = result.getParcelableArrayListExtra("uploadResult");
        assertEquals(1, keys.size());
        try (java.io.InputStream in = new java.net.URL(ApiClient.baseUrl + keys.get(0)).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes()); // the upload host serves it under its key
        }
    }
}
