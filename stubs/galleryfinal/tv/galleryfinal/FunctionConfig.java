// Stands in for GalleryFinal's FunctionConfig (tv.galleryfinal here; not served): what one pick
// allows. The system picker used here does no editing, so the settings are taken and not used.
package tv.galleryfinal;

public class FunctionConfig {

    public static class Builder {

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropWidth(int width) {
            return this;
        }

        public Builder setCropHeight(int height) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
