package tv.miroro.record.utils;

import com.jalvebex.miroro.record.video.VideoWorker;

public class TCUtils {

    public static String getOrientationName(int orientation) {
        // Only 0 maps to landscape. Every other value gives portrait.
        return orientation == 0 ? "横屏" : "竖屏";
    }

    public static String getQualityName(int quality) {
        // Any value that matches none of the three qualities gives "unKnown".
        return quality == VideoWorker.VideoConfig.Preset.SHD.ordinal() ? "超清" :
                (quality == VideoWorker.VideoConfig.Preset.HD.ordinal() ? "高清" :
                        (quality == VideoWorker.VideoConfig.Preset.SD.ordinal() ? "标清" : "unKnown"));
    }

    // Buckets a duration in milliseconds into a minute range label
    public static String getDurationRange(long duration) {
        int[] ranges = {5, 10, 20, 30, 40, 50, 60};
        // Integer division truncates, so 299999 ms gives 4 min. Bounds are inclusive and the first
        // match wins: 5 gives "0 ~ 5", 6 gives "5 ~ 10", 61 gives "> 60". Negative durations also
        // fall through to "> 60".
        int mins = (int) (duration / 1000 / 60);
        String label = null;
        int start = 0;
        for (int end : ranges) {
            if (mins <= end && mins >= start) {
                label = start + " ~ " + end;
                break;
            }
            start = end;
        }

        if (label == null) {
            label = "> " + ranges[ranges.length - 1];
        }

        return label;
    }
}
