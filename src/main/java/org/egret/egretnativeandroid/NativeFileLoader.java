/*
 * Provides static helpers for locating, measuring and removing cached files: initialization, load
 * checks, loader creation, cleanup and teardown are forwarded to b, while cache sizing and
 * directory deletion are done here by walking the file tree. getCacheSize returns 0 for a missing
 * path and otherwise sums file lengths recursively. cleanDir removes a directory tree bottom-up.
 */
package org.egret.egretnativeandroid;

import android.content.Context;

import com.norvivik.preload.DownloadListener;
import com.norvivik.preload.FileLoader;
import com.norvivik.preload.ZipFileLoader;
import com.norvivik.preload.b;

import java.io.File;

public class NativeFileLoader {
    private static Class<?> loaderClass = null;

    public static boolean init(Context context, String baseUrl) {
        return b.a(context, baseUrl);
    }

    /**
     * A plain file yields its own length and a directory the total over its whole tree.
     */
    public static long getCacheSize(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            return 0;
        }
        return computeSize(directory);
    }

    public static void cleanDir(String path) {
        deleteRecursive(new File(path));
    }

    public static boolean checkLoaded(String version) {
        return b.a(version);
    }

    public static FileLoader createLoader(DownloadListener downloadListener, String appName) {
        return b.a(downloadListener, appName);
    }

    public static ZipFileLoader createZipLoader(DownloadListener downloadListener, String appName) {
        return b.b(downloadListener, appName);
    }

    public static void clean() {
        b.a();
    }

    public static void destroy() {
        b.b();
    }
    /**
     * 获取指定文件或文件夹大小
     */
    private static long computeSize(File file) {
        // A file returns its length at once; for a directory, subdirectories recurse and files add
        // their length, so files of 10 and 20 bytes, one of them nested, give 30. If listFiles
        // returns null, reading children.length throws, the exception is caught and the size
        // summed so far is returned.
        long size = 0;
        if (file.isFile()) {
            return file.length();
        }
        try {
            File[] children = file.listFiles();
            for(int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    size += computeSize(children[i]);
                } else {
                    size += children[i].length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
    /**
     * 删除指定路径文件
     */
    private static void deleteRecursive(File file) {
        // Missing paths and plain files are ignored, so cleanDir on a file deletes nothing.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        File[] children = file.listFiles();
        for(File child : children) {
            if (child.isFile()) {
                child.delete();
            } else if(child.isDirectory()) {
                deleteRecursive(child);
            }
        }
        // Removed last, after its children, because File.delete only removes an empty directory.
        file.delete();
    }



}
