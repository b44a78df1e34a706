/*
 * Holds fixed storage paths: a root folder on external storage with thumbnail and clip subfolders,
 * a test image path under that root, and an ini folder inside the app's data directory. Loading
 * the class creates the thumbnail and clip folders.
 */
package tv.miroro.record.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径
 */
public final class StoragePaths {

    // 根路径
    public static final String rootDir = new File(Environment.getExternalStorageDirectory(), "acmecorp/chushoulu").getAbsolutePath();

    // 缩略图存放路径
    public static final String thumbnailDir = new File(rootDir, "thumbnail").getAbsolutePath();

    public static final String clipVideoDir = new File(rootDir, "clip_video").getAbsolutePath();

    /**
     * This points into the same folder as rootDir but is built by joining strings instead of File.
     */
    public static final String testImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmecorp/chushoulu/test.jpg";

    public static final String iniDir = Environment.getDataDirectory().toString() + "/data/com.acmecorp.miroro.lu/ini/";

    static {
        // 创建外部存储文件夹
        new File(thumbnailDir).mkdirs();
        // mkdirs on thumbnailDir creates rootDir first, which the single-level mkdir for
        // clipVideoDir needs.
        new File(clipVideoDir).mkdir();
    }
}
