package tv.miroro.rxgalleryfinal;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** The single-image pick: its result comes through a RxGalleryFinalCropListener. */
public class SimpleRxGalleryFinal {

    public interface RxGalleryFinalCropListener {

        @NonNull
        Activity getSimpleActivity();

        void onCropFailed();

        void onCropStart(@Nullable Uri uri);

        void onCropError(@NonNull String errorMsg);

        void onCropSuccess(@Nullable Uri uri);
    }
}
