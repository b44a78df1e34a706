// Stand-in for the Xiaowo operator SDK's display helper (com.unicom.xiaowo; not served): dp to px.
package com.unicom.xiaowo.inner.tools.util;

import android.content.Context;

public class DisplayUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
