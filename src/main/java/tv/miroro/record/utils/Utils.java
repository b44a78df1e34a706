package tv.miroro.record.utils;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <pre>
 *     desc   : 通用工具类
 * </pre>
 */
public class Utils {

    /**
     * 获取外部存储路径（外部存储优先）
     */
    public static File getStorageDir() {
        String rootDir = System.getenv("EXTERNAL_STORAGE");//外部存储优先
        // Falls back to /sdcard/recorder/ when that directory is missing. Returns null only if the
        // fallback cannot be created.
        if (!new File(rootDir).exists()) {
            rootDir = "/sdcard/recorder/";
            File rootFile = new File(rootDir);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            if (!rootFile.exists()) {
                return null;
            }
        }

        // A trailing slash is needed before the subpath is appended.
        if (!rootDir.endsWith("/")) {
            rootDir = rootDir + "/";
        }
        File downloadFolder;
        String downloadDir = rootDir + "vendor" + "/" + "recorder" + "/" + "record";
        downloadFolder = new File(downloadDir);
        boolean bExist = true;
        if (!downloadFolder.exists()) {
            // mkdirs also creates any missing parent levels. If creation fails,
            // the root directory is used instead.
            bExist = downloadFolder.mkdirs();
        }
        if (!bExist) {
            downloadFolder = new File(rootDir);
        }
        return downloadFolder;
    }

    /**
     * 创建录像文件
     */
    public static String createRecordFilePath() {
        // If the storage dir is null, File treats the name as a plain relative path.
        File downloadsFolder = getStorageDir();

        String format = "yyyy_MM_dd_HH_mm_ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String timestamp = sdf.format(Calendar.getInstance().getTime());
        // Names look like a4_yyyy_MM_dd_HH_mm_ss.mp4 and have one-second resolution, so two calls
        // in the same second give the same path.
        String name = "a4" + "_"  + timestamp + ".mp4";
        File file = new File(downloadsFolder, name);
        return file.getAbsolutePath();
    }

	public static String getClipPath(String clipName) {
		String name;
		if(clipName != null) {
			// A given clip name is used as is, with no extension added.
			name = GlobalDef.CLIP_DIR + "/clip_" +clipName;
		} else {
			String format = "yyyy_MM_dd_HH_mm_ss";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String timestamp = sdf.format(Calendar.getInstance().getTime());
			timestamp +=  ".mp4";
			name = GlobalDef.CLIP_DIR + "/clip_" +timestamp;
		}
		return name;
	}

    /**
     * 获取文件扩展名
     */
    public static String getFileExtension(String filename) {
        String ext = null;
        if (!TextUtils.isEmpty(filename)) {
            String name = new File(filename).getName();
            // Returns the text after the last dot: "a.tar.gz" gives "gz". A name without a dot is
            // returned whole, and a trailing dot gives "".
            ext = name.substring(name.lastIndexOf(".") + 1);
        }
        return ext;
    }
}
