package tv.miroro.athena.toolkit.bridge;

import android.app.Activity;

/**
 * Delegate for analysis manager.
 */
interface AnalysisBridge {

    /**
     * Marks the start of a page.
     *
     * @param activity Activity
     */
    void onPageStart(Activity activity);

    /**
     * Marks the end of a page.
     *
     * @param activity Activity
     */
    void onPageEnd(Activity activity);
}
