package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Images outside a view: a bitmap for code, a copy saved to a folder, a prefetch into the disk cache. */
public class FrescoUtils {

    public interface BitmapLoadCallback {
        void onBitmapLoaded(@Nullable Bitmap bitmap);
    }

    public interface ImageSaveListener {
        void onComplete(boolean isSuccess, String imageFilePath);
    }

    public interface LoadToDishCallback {
        void onSuccess();

        void onFailure();
    }

    /** Decodes the image (at most width x height when both are given); the callback runs on the main thread with null on failure. */
    public static void loadBitmap(String url, int width, int height, final BitmapLoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onBitmapLoaded(null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        DataSource<CloseableReference<CloseableImage>> source =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(builder.build(), null);
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                callback.onBitmapLoaded(bitmap);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onBitmapLoaded(null);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /** Fetches the image into the disk cache; close the returned source to cancel. */
    public static DataSource<Void> loadToDisk(String url, Context context, final LoadToDishCallback callback) {
        DataSource<Void> source = ImagePipelineFactory.getInstance().getImagePipeline()
                .prefetchToDiskCache(ImageRequest.fromUri(url), context);
        source.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                callback.onSuccess();
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
                callback.onFailure();
            }
        }, UiThreadImmediateExecutorService.getInstance());
        return source;
    }

    /** The disk-cache file of the image, or null when it is not cached. */
    public static File getCachedFile(Uri uri) {
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache()
                .getResource(DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null));
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    /**
     * Saves a copy of the image (a URL or a local file) into the folder, named after the source;
     * the listener runs on the main thread with the saved file's path.
     */
    public static void saveImage(final String source, final String dir, final ImageSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    File folder = new File(dir);
                    folder.mkdirs();
                    String name = Uri.parse(source).getLastPathSegment();
                    if (TextUtils.isEmpty(name) || !name.contains(".") || name.contains("/")) {
                        name = Math.abs(source.hashCode()) + ".jpg";
                    }
                    File target = new File(folder, name);
                    InputStream in;
                    if (source.startsWith("http://") || source.startsWith("https://")) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                        int code = connection.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            connection.disconnect();
                            throw new java.io.IOException("HTTP " + code);
                        }
                        in = connection.getInputStream();
                    } else {
                        in = new FileInputStream(source.startsWith("file://") ? Uri.parse(source).getPath() : source);
                    }
                    try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = input.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } catch (java.io.IOException e) {
                        target.delete();
                        throw e;
                    }
                    path = target.getAbsolutePath();
                } catch (Exception e) {
                    path = null;
                }
                final String saved = path;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(saved != null, saved);
                    }
                });
            }
        }).start();
    }
}
