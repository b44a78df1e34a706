/*
 * Defines the recorder's folders on external storage and creates them once when the class loads.
 * It builds timestamped file paths for screenshots and recordings. It also passes a path to
 * MediaScanHelper for indexing and reads a content URI's DATA column to get a file path.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Util to make storage operations.
 */
public class FileUtils {
    // 根路径
    public static final String rootDir = new File(Environment.getExternalStorageDirectory(), "acmecorp/chushoulu").getAbsolutePath();

    // 缩略图存放路径
    public static final String thumbnailDir = new File(rootDir, ".thumbnail").getAbsolutePath();

    public static final String clipVideoDir = new File(rootDir, "clip_video").getAbsolutePath();

    public static final String onlineRecordDir = new File(rootDir, "online_record").getAbsolutePath();

    static {
        // 创建外部存储文件夹
        new File(thumbnailDir).mkdirs();
        // mkdirs on thumbnailDir also creates rootDir, which the single-level mkdir calls for the
        // other two folders rely on, so this order matters.
        new File(clipVideoDir).mkdir();
        new File(onlineRecordDir).mkdir();
    }

    // 截图
    public static String newScreenshotPath() {
        // Names have one-second resolution, so two screenshots taken in the same second get the
        // same path.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String dateTime = new String(formatter.format(new Date(System.currentTimeMillis())));
        String filePath = onlineRecordDir + "/MiroRoRec_" + "ScreenShot" + "_" + dateTime + ".png";
        return filePath;
    }

    // 录屏
    public static String newRecordingPath() {
        // Recordings use the same timestamp pattern and folder as screenshots, told apart by the
        // ScreenRec prefix and the .mp4 extension.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String dateTime = new String(formatter.format(new Date(System.currentTimeMillis())));
        String filePath = onlineRecordDir + "/MiroRoRec_ScreenRec_" + dateTime + ".mp4";
        return filePath;
    }

    public static void scanMediaFile(Context context, String path, String mimeType) {
        MediaScanHelper.ScanItem item = new MediaScanHelper.ScanItem(path, mimeType);
        // One path is scanned; if it is a directory, MediaScanHelper walks into it and gives every
        // file the same MIME type.
        MediaScanHelper.getInstance().scanFile(context.getApplicationContext(), item);
    }

    public static String getFilePathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Returns null when the query gives no cursor or no rows. The cursor is closed in the
            // finally block on every path, including the early returns. A URI without a DATA
            // column makes getColumnIndexOrThrow throw to the caller.
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
