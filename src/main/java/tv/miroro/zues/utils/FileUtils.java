package tv.miroro.zues.utils;

import java.io.File;

/** File helpers: deleting, writing text, preparing a download's target. */
public class FileUtils {

    public static boolean deleteFile(String path) {
        return IOUtils.delete(path);
    }

    public static boolean writeToFile(String text, String charset, File file) {
        return IOUtils.writeString(text, charset, file);
    }

    /** Makes the folder of this path, so that a file can be written there. */
    public static File prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }
}
