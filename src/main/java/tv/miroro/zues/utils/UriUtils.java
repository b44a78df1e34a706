package tv.miroro.zues.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Uri helpers; file paths come through {@link UriPathUtils}. */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        return UriPathUtils.getPath(context, uri);
    }

    public static String getFilePath(Context context, Uri uri) {
        return UriPathUtils.getPath(context, uri);
    }

    /** A local file's path as a file:// url; a url that has a scheme stays as it is. */
    public static String getFileUri(String path) {
        if (StringUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    /** A url as a Uri; a plain path becomes a file Uri. */
    public static Uri toUri(String url) {
        if (StringUtils.isEmpty(url)) {
            return Uri.EMPTY;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url));
        }
        return Uri.parse(url);
    }
}
