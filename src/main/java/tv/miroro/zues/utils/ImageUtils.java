package tv.miroro.zues.utils;

import android.media.ExifInterface;

import java.io.IOException;

/** Image file helpers. */
public class ImageUtils {

    /** The clockwise rotation (0, 90, 180 or 270) that the photo's EXIF orientation asks for. */
    public static int getRotationDegree(String path) {
        if (StringUtils.isEmpty(path)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getImageDegree(String path) {
        return getRotationDegree(path);
    }
}
