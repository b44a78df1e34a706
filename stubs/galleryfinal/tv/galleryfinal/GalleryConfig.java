// Stands in for the app's own GalleryFinal options (tv.galleryfinal; not served): how many photos
// a pick may hold and the photos already chosen, which an album pick starts from.
package tv.galleryfinal;

import java.util.ArrayList;
import java.util.List;

import tv.galleryfinal.model.PhotoInfo;

public class GalleryConfig {
    final int maxCount;
    final List<PhotoInfo> selectedPhotos;

    private GalleryConfig(PhotoConfigBuilder builder) {
        maxCount = builder.maxCount;
        selectedPhotos = builder.selectedPhotos;
    }

    public static class PhotoConfigBuilder {
        private int maxCount = 1;
        private List<PhotoInfo> selectedPhotos = new ArrayList<>();

        public PhotoConfigBuilder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public PhotoConfigBuilder setSelectedPhotos(List<PhotoInfo> photos) {
            selectedPhotos = photos == null ? new ArrayList<PhotoInfo>() : new ArrayList<>(photos);
            return this;
        }

        public PhotoConfigBuilder setShowCamera(boolean show) {
            return this;
        }

        public PhotoConfigBuilder setEditable(boolean editable) {
            return this;
        }

        public PhotoConfigBuilder setEditEnabled(boolean enabled) {
            return this;
        }

        public PhotoConfigBuilder setCropEnabled(boolean enabled) {
            return this;
        }

        public PhotoConfigBuilder setRotateEnabled(boolean enabled) {
            return this;
        }

        public PhotoConfigBuilder setFreeCrop(boolean free) {
            return this;
        }

        public PhotoConfigBuilder setWidth(int width) {
            return this;
        }

        public PhotoConfigBuilder setHeight(int height) {
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
