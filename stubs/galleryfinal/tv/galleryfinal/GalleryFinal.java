// Stands in for GalleryFinal (cn.finalteam:galleryfinal, kept in this app as tv.galleryfinal with
// its own options and listener; not served): a small working replacement. Each open starts
// GalleryActivity, which takes a photo or picks images through the system, and the answer goes to
// the listener given. An album pick with GalleryConfig starts from the photos already chosen.
package tv.galleryfinal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    public static int requestCode;

    private static CoreConfig coreConfig;
    private static OnHanlderResultCallback pendingCallback;
    private static GalleryResultListener pendingListener;
    private static List<PhotoInfo> pendingSelected = new ArrayList<>();
    private static int pendingCode;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public interface GalleryResultListener {
        void onSuccess(int requestCode, List<PhotoInfo> resultList);

        void onFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openCamera(int code, FunctionConfig config, OnHanlderResultCallback callback) {
        open(code, true, 1, callback, null, null);
    }

    public static void openGallerySingle(int code, FunctionConfig config, OnHanlderResultCallback callback) {
        open(code, false, 1, callback, null, null);
    }

    public static void openCamera(int code, GalleryConfig config, GalleryResultListener listener) {
        open(code, true, 1, null, listener, null);
    }

    public static void openGallery(int code, GalleryConfig config, GalleryResultListener listener) {
        int max = Math.max(1, config.maxCount - config.selectedPhotos.size());
        open(code, false, max, null, listener, config.selectedPhotos);
    }

    /** Deletes the photos that the camera and picker copied into the app's folder. */
    public static void cleanCacheFile() {
        if (coreConfig == null) {
            return;
        }
        File[] files = photoFolder(coreConfig.context).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith("IMG_")) {
                files[i].delete();
            }
        }
    }

    static File photoFolder(Context context) {
        if (coreConfig != null && coreConfig.takePhotoFolder != null) {
            return coreConfig.takePhotoFolder;
        }
        return new File(context.getCacheDir(), "galleryfinal");
    }

    private static void open(int code, boolean camera, int max, OnHanlderResultCallback callback,
                             GalleryResultListener listener, List<PhotoInfo> selected) {
        pendingCode = code;
        pendingCallback = callback;
        pendingListener = listener;
        pendingSelected = selected == null ? new ArrayList<PhotoInfo>() : new ArrayList<>(selected);
        if (coreConfig == null) {
            deliver(null, "GalleryFinal is not set up");
            return;
        }
        Intent intent = new Intent(coreConfig.context, GalleryActivity.class)
                .putExtra("camera", camera).putExtra("max", max)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        coreConfig.context.startActivity(intent);
    }

    static void deliver(List<PhotoInfo> photos, String error) {
        OnHanlderResultCallback callback = pendingCallback;
        GalleryResultListener listener = pendingListener;
        pendingCallback = null;
        pendingListener = null;
        if (photos != null) {
            List<PhotoInfo> result = new ArrayList<>(pendingSelected);
            result.addAll(photos);
            if (callback != null) {
                callback.onHanlderSuccess(pendingCode, result);
            }
            if (listener != null) {
                listener.onSuccess(pendingCode, result);
            }
        } else {
            if (callback != null) {
                callback.onHanlderFailure(pendingCode, error);
            }
            if (listener != null) {
                listener.onFailure(pendingCode, error);
            }
        }
    }
}
