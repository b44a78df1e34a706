package tv.miroro.record.utils;

import android.content.Context;

import com.jalvebex.miroro.record.video.VideoWorker;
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

    /** The name of the video preset a live or recording uses. */
    public static String getDensityName(VideoWorker.VideoConfig.Preset preset) {
        return getQualityName(preset.ordinal());
    }

    /** The minute range of a duration in seconds. */
    public static String formatDuration(long seconds) {
        return getDurationRange(seconds * 1000);
    }
}
