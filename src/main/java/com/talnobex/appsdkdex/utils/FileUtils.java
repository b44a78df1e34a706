/*
 * Builds paths under the app's private files directory for jar storage, and swaps a staged
 * wmdexload.jar into the wmdex.jar name. Both path getters return an empty string when the files
 * directory is null or an exception occurs.
 */
package com.talnobex.appsdkdex.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * jar包目录相关工具
 */
public class FileUtils {
    //获取路径
    public static String getFilePathLoth(Context context) {
        // The result has the form filesDir/wmallocation/configure. Callers should treat the empty
        // string as failure.
        String path = "";
        try {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                path = filesDir.getAbsolutePath() + File.separator + "wmallocation" + File.separator + "configure";
                Log.d("WMDexLoader--", "path--" + "wmdir");
            }
        } catch (Exception e) {
            Log.d("WMDexLoader--", "path--" + e.toString());
        }
        return path;
    }

    public static String getFilePathLothAssets(Context context) {
        String path = "";
        try {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                path = filesDir.getAbsolutePath() + File.separator + "wmallocation" + File.separator + "configureAssets";
            }
            Log.d("WMDexLoader--", "path--" + "assets");
        } catch (Exception e) {
            Log.d("WMDexLoader--", "path--" + "assets" + e.toString());
        }
        return path;
    }


    //移除旧的jar包，再把wmdexload.jar重命名为wmdex.jar
    public static void removeFile(String path) {
        try {
            if (path == null || path.length() == 0) {
                return;
            }
            // wmdexload.jar is renamed only once wmdex.jar is out of the way, either deleted here
            // or never present. A failed delete leaves both files untouched.
            File file = new File(path, "wmdex.jar");
            if (file.exists() && file.isFile()) {
                boolean result = file.delete();
                if (result) {
                    renameFile(path);
                }
            } else {
                renameFile(path);
            }
        } catch (Exception e) {

        }

    }

    public static void renameFile(String path) {
        try {
            File file = new File(path, "wmdexload.jar");
            if (file.exists()) {
                // The boolean result of renameTo is ignored, so a failed rename is not reported.
                file.renameTo(new File(path, "wmdex.jar"));
            }
        } catch (Exception ex) {

        }

    }
}
