package tv.miroro.zues.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Small file and stream helpers. */
public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        DeviceUtils.closeQuietly(closeable);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(String path) {
        return !StringUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /** The text of a file, null when it can't be read. */
    public static String readString(File file, String charset) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString(charset);
        } catch (IOException e) {
            Logger.error("IOUtils", "readString " + file, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readFile(String path, String charset) {
        return StringUtils.isEmpty(path) ? null : readString(new File(path), charset);
    }

    /** Writes text to a file, making its folder; answers whether it was written. */
    public static boolean writeString(String text, String charset, File file) {
        if (text == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(charset));
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error("IOUtils", "writeString " + file, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }
}
