/*
 * Reads the device's total and free RAM from /proc/meminfo, turns byte counts into a rough
 * gigabyte figure, and reports the total size of the data partition. isSufficientMemory combines
 * the OS level with that gigabyte figure to decide whether the device qualifies.
 */
package com.jalvebex.miroro.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.jalvebex.game.ILog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemMemoryUtils {
    private static final String MEMINFO_PATH = "/proc/meminfo";
    public static final String KEY_MEM_TOTAL = "MemTotal";
    public static final String KEY_MEM_FREE = "MemFree";

    /**
     * Minimum value of toGigabytes(total memory) for which isSufficientMemory returns true.
     */
    public static final int MIN_TOTAL_MEMORY_GB = 3;

    public static boolean isSufficientMemory() {
        int memory = getTotalMemoryGb();
        // Both conditions must hold: Android API level 23 or higher and at least
        // MIN_TOTAL_MEMORY_GB by toGigabytes' rounding.
        if (Build.VERSION.SDK_INT >= 23 && memory >= MIN_TOTAL_MEMORY_GB) {
            return true;
        }
        return false;
    }

    /**
     * 获取系统总内存
     *
     * @return 系统总内存大小。
     */
    public static long getTotalMemory() {
        return readMemInfo(KEY_MEM_TOTAL);
    }

    public static int getTotalMemoryGb() {
        return toGigabytes(getTotalMemory());
    }

    /**
     * 获取系统可用内存
     *
     * @return 系统可用内存大小。
     */
    public static long getFreeMemory() {
        return readMemInfo(KEY_MEM_FREE);
    }

    /**
     * Returns the value in bytes, or 0 if the file cannot be opened or read.
     */
    public static long readMemInfo(String key) {
        long memoryInfo = 0;
        try {
            FileReader fileReader = new FileReader(MEMINFO_PATH);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 4 * 1024);
            String targetKey;

            // The first line containing key as a substring is used; MemTotal is matched on its own
            // line.
            do {
                targetKey = bufferedReader.readLine();
            } while (targetKey != null && !targetKey.contains(key));
            bufferedReader.close();

            // A line such as "MemTotal:  3906896 kB" splits into name, number and unit, and the kB
            // number times 1024 gives bytes.
            String[] data = targetKey.split("\\s+");
            memoryInfo = Long.valueOf(data[1]).longValue() * 1024;
        } catch (FileNotFoundException exc) {
            exc.printStackTrace();
        } catch (IOException exc) {
            exc.printStackTrace();
        }

        return memoryInfo;
    }

    /**
     * The context is only used to format the size as readable text.
     */
    public static String getDataStorageSize(Context context) {
        String path = Environment.getDataDirectory().getPath();
        ILog.log("root path is " + path);
        StatFs statFs = new StatFs(path);
        long bSize = statFs.getBlockSize();

        long bCount = statFs.getBlockCount();

        long available = statFs.getAvailableBlocks();
        long bUsedSize = bCount - available;

        // Reports the partition's total capacity (blocks times block size), not the free or used
        // space.
        return Formatter.formatFileSize(context, bCount * bSize);
    }

    /**
     * 字节数逐级换算，超过900时进到下一级；最终超过900MB时按GB向上取整返回
     */
    public static int toGigabytes(long value) {
        int result = 0;
        // Each step divides by 1024 while the value exceeds 900; 3.5 GiB, which is 3758096384
        // bytes, becomes 3670016, then 3584, and then 3584/1024 + 1 = 4 below.
        if (value > 900L) {
            value /= 1024L;
            result = (int) value;
        }
        if (value > 900L) {
            value /= 1024L;
            result = (int) value;
        }
        // A value of 900 or less at the start returns 0; otherwise the result is in whatever unit
        // the divisions stopped at.
        return value > 900L ? (int) (value / 1024L) + 1 : result;
    }
}
