package com.talnobex.appsdkdex.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * dex版本号文件的读写，以及 SD 卡上广告模块的配置文件
 */
public class WmAppEnvironment {

    public static String readFromExternalFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return new String(data, "UTF-8").trim();
    }

    public static void storeToExternalFile(String path, String value) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(value.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 广告模块在 SD 卡上的目录，其中 config.txt 是模块的配置（如 {"logType":true} 打开日志）
     */
    public static File getDownloadAppTotalSizeFile() {
        return new File(Environment.getExternalStorageDirectory(), "WmAdSdk");
    }

    /**
     * 目录已有或建成时为 true
     */
    public static boolean checkAndMakeDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 配置文件的内容，没有时为空串
     */
    public static String ReadTxtFromSDCard() {
        try {
            return readFromExternalFile(new File(getDownloadAppTotalSizeFile(), "config.txt").getPath());
        } catch (IOException e) {
            return "";
        }
    }
}
