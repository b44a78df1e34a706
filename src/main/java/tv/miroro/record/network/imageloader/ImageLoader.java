/*
 * Wraps Fresco for the app's image loading. `displayImage` and `displayResized` attach a new
 * controller to a SimpleDraweeView, reusing the view's old controller. `loadBitmap` fetches a
 * decoded bitmap outside any view and passes it to a SimpleImageLoadingListener on the UI thread.
 * Callers reach all three methods through a lazily created shared instance.
 */
package tv.miroro.record.network.imageloader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import tv.miroro.record.RecordManager;

public class ImageLoader {
    /**
     * Public and mutable. getInstance creates it lazily without synchronization, so the first
     * calls from two threads could each build one.
     */
    public static ImageLoader instance = null;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(String url, SimpleDraweeView mImgView) {
        // Tap-to-retry lets the user tap a failed image to reload it.
        PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setTapToRetryEnabled(true);
        // Passing the current controller lets Fresco reuse it instead of allocating a new one each
        // time.
        mImgView.setController(draweeControllerBuilder.setOldController(mImgView.getController())
                .build());
    }

    /**
     * Returns without effect for an empty url or a null view. ResizeOptions asks the decoder to
     * scale the image down to about width by height, saving memory for large sources.
     */
    public void displayResized(SimpleDraweeView mImgView, String url, int width, int height) {
        if (TextUtils.isEmpty(url) || mImgView == null) {
            return;
        }

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        mImgView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(mImgView.getController())
                .setControllerListener(new BaseControllerListener())
                .build());
    }

    /**
     * FULL_FETCH allows the request to go to the network when caches miss. Auto-rotate applies the
     * image's orientation metadata, and local thumbnail previews may serve a thumbnail for local
     * files. The application object is passed as the caller context.
     */
    public void loadBitmap(final String url, final SimpleImageLoadingListener listener) {
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                .build();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setImageDecodeOptions(decodeOptions)
                .setAutoRotateEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
        DataSource<CloseableReference<CloseableImage>> loadSource
                = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, RecordManager.getInstance().getApplication());

        // Only completion reaches the listener, with a null view; a failure gives a null bitmap.
        // Callbacks run on the UI thread.
        loadSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                listener.onLoadingComplete(url, null, null);
            }

            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                listener.onLoadingComplete(url, null, bitmap);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
