// Stands in for GalleryFinal (tv.galleryfinal here; not served): the set-up given to
// GalleryFinal.init; the camera writes into the take-photo folder.
package tv.galleryfinal;

import android.content.Context;

import java.io.File;

public class CoreConfig {
    final Context context;
    final File takePhotoFolder;

    private CoreConfig(Builder builder) {
        context = builder.context;
        takePhotoFolder = builder.takePhotoFolder;
    }

    public static class Builder {
        private final Context context;
        private File takePhotoFolder;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context.getApplicationContext();
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setTakePhotoFolder(File folder) {
            takePhotoFolder = folder;
            return this;
        }

        public Builder setEditPhotoCacheFolder(File folder) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
