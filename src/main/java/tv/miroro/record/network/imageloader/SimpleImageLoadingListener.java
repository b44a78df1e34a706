/*
 * Supplies empty image-loading callbacks for callers to override; ImageLoader.loadBitmap calls
 * only onLoadingComplete.
 */
package tv.miroro.record.network.imageloader;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleImageLoadingListener implements ImageLoadingListener {

    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }
}
