package tv.miroro.record.customview.toast.util;

import android.content.Context;

public class DimenUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
