package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.content.res.Resources;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/** Starts Fresco once and holds the pixel sizes images are decoded at. */
public class FrescoConfig {

    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int displayWidth = screenWidth;
    public static int imageWidth = screenWidth / 2;
    public static int resizeSize = 400;
    public static final int IMAGE_SIZE = 400;
    public static final int LIVE_COVER_WIDTH = 480;

    private static boolean initialized;

    /** Starts Fresco on first use and hands the context back, so a view can call it in its constructor. */
    public static synchronized Context init(Context context) {
        if (!initialized) {
            initialized = true;
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            try {
                Fresco.initialize(app);
            } catch (RuntimeException e) {
                // no native library dir (a JVM host): SoLoader loads nothing, the pipeline keeps its buffers in
                // Java memory, and Fresco sets up its views and controller builder as on a device
                SoLoader.setInTestMode();
                Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
            }
        }
        return context;
    }

    public static class ImageScale {
        public static final int SMALL = 100;
        public static final int DEFAULT = 200;
        public static final int DEFAULT_SCALE = DEFAULT;
        public static final int DEFAULT_SIZE = DEFAULT;
        public static final int MEDIUM = 300;
        public static final int ALT_SCALE = 400;
        public static final int AVATAR_SIZE = 150;
        public static final int avatar = AVATAR_SIZE;
        public static final int avatarSize = AVATAR_SIZE;
    }

    public static class ImageSize {
        public static final int SMALL = 100;
        public static final int ICON = 100;
        public static final int icon = ICON;
        public static final int DEFAULT_SIZE = 200;
    }

    public static class IconSize {
        public static final int BADGE = 48;
        public static final int HEADER = 150;
        public static final int GAME = 150;
    }

    public static class SquareSize {
        public static final int icon = 100;
        public static final int thumbnail = 300;
    }

    public static class ChannelCover {
        public static final int WIDTH = 480;
        public static final int HEIGHT = 270;
    }

    public static class CoverSize {
        public static final int width = 480;
        public static final int height = 270;
    }
}
