package tv.miroro.zues.widget.fresco;

/** Pixel sizes images are decoded at. */
public class FrescoConstants {

    public static final int DEFAULT = 200;
    public static final int THUMBNAIL_SIZE = 200;
    public static final int MAX_SIZE = 1080;
    public static int screenWidth = FrescoConfig.screenWidth;

    public static class FrescoImageDefaults {
        public static final int DEFAULT = 200;
        public static final int DEFAULT_SIZE = DEFAULT;
        public static final int DEFAULT_OPTIONS = DEFAULT;
        public static final int SIZE = DEFAULT;
        public static final int SCALE_TYPE = DEFAULT;
        public static final int SMALL = 100;
        public static final int AVATAR_SIZE = 150;
        public static final int placeholder = DEFAULT;
        public static final int roundPlaceholder = AVATAR_SIZE;
    }

    public static class FrescoPlaceholders {
        public static final int DEFAULT_PLACEHOLDER = 200;
    }

    public static class Defaults {
        public static final int IMAGE = 200;
    }

    public static class ScaleType {
        public static final int CENTER_CROP = 200;
    }

    public static class Sizes {
        public static final int MEDIUM = 300;
    }
}
