package tv.miroro.zues;

import android.os.Environment;

/** Constants of the zues library. */
public class ZuesConstants {

    /** Folders of the app's files on external storage. */
    public static class Storage {
        public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/miroro";
        public static final String CACHE_DIR = ROOT_DIR + "/cache";
        public static final String IMAGE_DIR = ROOT_DIR + "/image";
        public static final String MEDIA_DIR = ROOT_DIR + "/media";
        public static final String MEDIA_TEMP_DIR = MEDIA_DIR + "/temp";
    }
}
