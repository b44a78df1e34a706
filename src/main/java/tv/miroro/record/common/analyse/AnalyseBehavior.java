package tv.miroro.record.common.analyse;

import android.app.Activity;

/**
 * Statistics hook told of every BaseActivity's resume and pause.
 */
public interface AnalyseBehavior {
    void onResume(Activity activity);

    void onPause(Activity activity);
}
