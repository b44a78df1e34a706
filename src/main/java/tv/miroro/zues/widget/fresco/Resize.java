package tv.miroro.zues.widget.fresco;

/** Decode sizes in pixels per kind of image. */
public enum Resize {
    avatar(150, 200, 100, 80),
    icon(100, 150, 60, 150);

    public static final int DEFAULT = 200;
    public static final int maxSize = 1080;
    public static final int defaultWidth = 480;
    public static final int fullWidth = FrescoConfig.screenWidth;

    public final int size;
    public final int large;
    public final int normal;
    public final int small;
    public final int width;
    public final int height;

    Resize(int size, int large, int normal, int small) {
        this.size = size;
        this.large = large;
        this.normal = normal;
        this.small = small;
        this.width = size;
        this.height = size;
    }
}
