package tv.miroro.rxgalleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import tv.miroro.zues.utils.UriPathUtils;

/**
 * Picks images through the system: several from the image picker (request 2011), or one photo
 * from the camera (request 2012). The activity hands its results to onActivityResult, which
 * gives them to the waiting observer or crop listener.
 */
public class RxGalleryFinalManage {

    private static final int REQUEST_MULTIPLE = 2011;
    private static final int REQUEST_SINGLE = 2012;

    private static Activity activity;
    private static int maxCount;
    private static RxBusResultDisposable<ImageMultipleResultEvent> multipleDisposable;
    private static SimpleRxGalleryFinal.RxGalleryFinalCropListener cropListener;

    public static void selectMultipleImages(Activity activity, LinkedList<MediaBean> selected, int maxCount,
                                            RxBusResultDisposable<ImageMultipleResultEvent> disposable) {
        RxGalleryFinalManage.activity = activity;
        RxGalleryFinalManage.maxCount = maxCount;
        multipleDisposable = disposable;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        try {
            activity.startActivityForResult(intent, REQUEST_MULTIPLE);
        } catch (ActivityNotFoundException e) {
            disposable.onError(e);
        }
    }

    /** Takes one photo with the camera; crop false hands the photo on as it is. */
    public static void selectSingleImage(Activity activity, boolean crop,
                                         SimpleRxGalleryFinal.RxGalleryFinalCropListener listener) {
        RxGalleryFinalManage.activity = activity;
        cropListener = listener;
        try {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_SINGLE);
        } catch (ActivityNotFoundException e) {
            listener.onCropError(String.valueOf(e.getMessage()));
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        if (requestCode == REQUEST_MULTIPLE && multipleDisposable != null) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
            List<MediaBean> result = new ArrayList<>();
            for (Uri uri : uris) {
                String path = UriPathUtils.getPath(activity, uri);
                if (path != null && result.size() < maxCount) {
                    MediaBean bean = new MediaBean();
                    bean.setOriginalPath(path);
                    result.add(bean);
                }
            }
            multipleDisposable.onNext(new ImageMultipleResultEvent(result));
        } else if (requestCode == REQUEST_SINGLE && cropListener != null) {
            Object photo = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
            if (resultCode != Activity.RESULT_OK || !(photo instanceof Bitmap)) {
                cropListener.onCropFailed();
                return;
            }
            File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                cropListener.onCropError(String.valueOf(e.getMessage()));
                return;
            }
            cropListener.onCropSuccess(Uri.fromFile(file));
        }
    }

    public static void release() {
        activity = null;
        multipleDisposable = null;
        cropListener = null;
    }
}
