package com.talnobex.appsdkdex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * dex版本号文件的读写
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
}
