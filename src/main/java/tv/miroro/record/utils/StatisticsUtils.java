package tv.miroro.record.utils;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

/**
 * Usage events of the record screens, sent to TalkingData, and the labels they carry; the labels
 * are TCUtils' own.
 */
public class StatisticsUtils extends TCUtils {

    public static void onEvent(Context context, String eventId) {
        TCAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, String> params) {
        TCAgent.onEvent(context, eventId, label, params);
    }

    public static String getDensityName(int density) {
        return getQualityName(density);
    }

    /** The minute range of a duration in seconds. */
    public static String formatDuration(long seconds) {
        return getDurationRange(seconds * 1000);
    }
}
