/*
 * Downloads a runtime zip into a per-version folder under a root directory, then installs its jar
 * and native library into the app's files directory and records which version is installed.
 * initialize must be called first, or the public steps that need rootDir return NotInitialized.
 * Only one download runs at a time: loader and callback are static, set when a download starts and
 * cleared by the listener's onStop. The listener also forwards progress, start and error events to
 * the caller's callback. A version counts as downloaded when a zero-length file named after it
 * exists in its folder.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;

import com.norvivik.preload.DownloadListener;
import com.norvivik.preload.ZipFileLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RuntimeLoader {
    private static String rootDir = null;
    private static ZipFileLoader loader = null;
    private static RuntimeLoaderCallback callback = null;

    public static void initialize(String rootPath) {
        rootDir = rootPath;
    }

    public static RuntimeLoaderResult downloadRuntime(String url, RuntimeLoaderCallback runtimeLoaderCallback) {
        if (rootDir == null) {
            return RuntimeLoaderResult.NotInitialized;
        }
        if (loader != null) {
            return RuntimeLoaderResult.OtherTaskRunning;
        }
        // The leading slash is kept. For a url ending in "/abc", versionFromUrl is "/abc" and the
        // path checked is rootDir + "/abc//abc". A url with no '/' makes lastIndexOf return -1,
        // and substring throws.
        String versionFromUrl = url.substring(url.lastIndexOf('/'));
        File file = new File(rootDir + versionFromUrl + "/" + versionFromUrl);
        // A finished download is reported synchronously as onStart then onStop, with no loader
        // created.
        if (file.exists() && file.length() == 0) {
            runtimeLoaderCallback.onStart();
            runtimeLoaderCallback.onStop();
            return RuntimeLoaderResult.Loaded;
        }
        // The listener reads these statics, so they are set before start() can raise any event.
        callback = runtimeLoaderCallback;
        loader = new ZipFileLoader(url, rootDir + versionFromUrl + "/", downloadListener, false);
        loader.start();
        return RuntimeLoaderResult.Running;
    }

    public static RuntimeLoaderResult copyRuntimeToAppDir(Context context, String zipFile) {
        if (rootDir == null) {
            return RuntimeLoaderResult.NotInitialized;
        }
        // Unlike downloadRuntime, the +1 drops the slash. A zipFile ending in "/abc" gives "abc",
        // and rootDir is joined without a separator, as in rootDir + "abc/abc".
        String versionFromUrl = zipFile.substring(zipFile.lastIndexOf('/') + 1);
        File file = new File(rootDir + versionFromUrl + "/" + versionFromUrl);
        if (!file.exists() || file.length() != 0) {
            return RuntimeLoaderResult.NotLoaded;
        }
        // If the jar copy fails, the library copy is skipped by short-circuit. The version file is
        // written only when both copies succeed.
        if (!copyFile(context, rootDir + versionFromUrl + "/runtime-dex.jar", "runtime-dex.jar") || !copyFile(context, rootDir + versionFromUrl + "/armeabi-v7a/libegret.so", "libegret.so")) {
            return RuntimeLoaderResult.Failed;
        }
        return writeVersionFile(context.getFilesDir().getAbsolutePath(), versionFromUrl) ? RuntimeLoaderResult.Success : RuntimeLoaderResult.Failed;
    }

    public static RuntimeLoaderResult copyRuntimeFromAssetsToAppDir(Context context, String runtimePath) {
        if (rootDir == null) {
            return RuntimeLoaderResult.NotInitialized;
        }
        // runtimePath is prefixed directly, so "rt/" reads the asset "rt/runtime-dex.jar". The
        // version recorded is the literal "assets".
        return (!copyFromAssets(context, runtimePath + "runtime-dex.jar", "runtime-dex.jar") || !copyFromAssets(context, runtimePath + "armeabi-v7a/libegret.so", "libegret.so")) ? RuntimeLoaderResult.Failed : writeVersionFile(context.getFilesDir().getAbsolutePath(), "assets") ? RuntimeLoaderResult.Success : RuntimeLoaderResult.Failed;
    }

    private static boolean copyFile(Context context, String sourcePath, String fileName) {
        String filePath = context.getFilesDir().getAbsolutePath();
        // Jars go straight into the files dir. Any other name goes into a lib subfolder created on
        // demand, so libegret.so lands at <filesDir>/lib/libegret.so.
        String targetPath = fileName.endsWith(".jar") ? filePath + "/" + fileName : filePath + "/lib/";
        if (!fileName.endsWith(".jar")) {
            new File(targetPath).mkdirs();
            targetPath = targetPath + fileName;
        }
        try {
            // A missing source is logged and returns false instead of throwing.
            if (new File(sourcePath).exists()) {
                try (InputStream fileInputStream = new FileInputStream(sourcePath);
                     OutputStream fileOutputStream = new FileOutputStream(targetPath)) {
                    byte[] buffer = new byte[1444];
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
                // Both streams are closed by try-with-resources before true is returned.
                return true;
            }
            Log.e("RuntimeLoader", sourcePath + "not exist");
            return false;
        } catch (Exception e) {
            Log.e("RuntimeLoader", e.getLocalizedMessage());
            return false;
        }
    }

    private static boolean copyFromAssets(Context context, String assetPath, String fileName) {
        String filePath = context.getFilesDir().getAbsolutePath();
        String targetPath = fileName.endsWith(".jar") ? filePath + "/" + fileName : filePath + "/lib/";
        if (!fileName.endsWith(".jar")) {
            new File(targetPath).mkdirs();
            targetPath = targetPath + fileName;
        }
        try {
            try (OutputStream fileOutputStream = new FileOutputStream(targetPath);
                 InputStream open = context.getAssets().open(assetPath)) {
                byte[] buffer = new byte[1024];
                int read = open.read(buffer);
                while (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                    read = open.read(buffer);
                }
                fileOutputStream.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean writeVersionFile(String dirPath, String version) {
        try {
            String versionFilePath = dirPath + "/EgretRuntimeVersion";
            File file = new File(versionFilePath);
            // The file holds only the version string's bytes in the platform default charset, with
            // no newline.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(versionFilePath);
            fileOutputStream.write(version.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getRuntimeVersion(Context context) {
        try {
            // Reads back what writeVersionFile stored. A missing file or any read error gives an
            // empty string.
            FileInputStream fileInputStream = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/EgretRuntimeVersion");
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            String version = new String(buffer);
            fileInputStream.close();
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A single listener is shared by every download and relays to whichever callback is current.
     * onProgress drops the file and count arguments, onStart drops both ints, and onError passes
     * only the message.
     */
    private static DownloadListener downloadListener = new DownloadListener() {
        public void onProgress(File file, int downloadedSize, int fileCount, int totalSize) {
            RuntimeLoader.callback.onProgress(downloadedSize, totalSize);
        }

        public void onStop() {
            // Clearing loader after notifying lets the next downloadRuntime call start instead of
            // returning OtherTaskRunning.
            RuntimeLoader.callback.onStop();
            RuntimeLoader.loader = null;
            RuntimeLoader.callback = null;
        }

        public void onStart(int errorResult, int fileTotal) {
            RuntimeLoader.callback.onStart();
        }

        public void onError(ErrorCode errorMsg, String message) {
            RuntimeLoader.callback.onError(message);
        }
    };

    public enum RuntimeLoaderResult {
        NotInitialized,
        OtherTaskRunning,
        Loaded,
        NotLoaded,
        Running,
        Failed,
        Success
    }

    /**
     * onStop comes last in every sequence; after it RuntimeLoader accepts a new download.
     */
    public interface RuntimeLoaderCallback {
        void onError(String error);

        void onProgress(int downloadedSize, int totalSize);

        void onStart();

        void onStop();
    }
}
