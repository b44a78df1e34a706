package tv.miroro.record.utils;

import java.io.File;

/**
 * Where recordings and trimmed clips go: the record folders of FileUtils, and Utils' clip
 * names.
 */
public class FileUtils2 {

    /** A new, time-stamped recording file. */
    public static String getRecordPath() {
        return FileUtils.newRecordingPath();
    }

    /** The folder trimmed clips are written to. */
    public static File getCacheDirectory() {
        File dir = new File(GlobalDef.CLIP_DIR);
        dir.mkdirs();
        return dir;
    }

    /** The file for a trimmed clip: "clip_" and the name, or a time stamp without one. */
    public static String createOutputPath(String name) {
        getCacheDirectory();
        return Utils.getClipPath(name);
    }
}
