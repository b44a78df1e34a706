package tv.miroro.im.core.widget.keyboardpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;
import tv.miroro.rxgalleryfinal.SimpleRxGalleryFinal;

/** The chat's image menu: pick images, or take a photo, and hand them to the chat. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pickedImagesReachTheObserverAsFilePaths() {
        List<String> paths = new ArrayList<>();
        PhotoSelectManager.getInstance().selectImages(activity, new RxBusResultDisposable<ImageMultipleResultEvent>() {
            @Override
            protected void onEvent(ImageMultipleResultEvent event) {
                for (MediaBean bean : event.getResult()) {
                    paths.add(bean.getOriginalPath());
                }
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(new File("/sdcard/a.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File("/sdcard/b.jpg"))));
        data.setClipData(clip);
        RxGalleryFinalManage.onActivityResult(started.requestCode, Activity.RESULT_OK, data);

        assertEquals(List.of("/sdcard/a.jpg", "/sdcard/b.jpg"), paths);
    }

    @Test
    public void aPhotoTakenIsSavedAndACancelledOneFails() {
        List<String> results = new ArrayList<>();
        PhotoSelectManager.getInstance().selectImageWithCrop(activity, new SimpleRxGalleryFinal.RxGalleryFinalCropListener() {
            @NonNull
            @Override
            public Activity getSimpleActivity() {
                return activity;
            }

            @Override
            public void onCropFailed() {
                results.add("failed");
            }

            @Override
            public void onCropStart(@Nullable Uri uri) {
            }

            @Override
            public void onCropError(@NonNull String errorMsg) {
                results.add("error " + errorMsg);
            }

            @Override
            public void onCropSuccess(@Nullable Uri uri) {
                results.add(new File(uri.getPath()).exists() ? "saved" : "missing");
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());

        RxGalleryFinalManage.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        RxGalleryFinalManage.onActivityResult(started.requestCode, Activity.RESULT_OK, data);

        assertEquals(List.of("failed", "saved"), results);
    }
}
