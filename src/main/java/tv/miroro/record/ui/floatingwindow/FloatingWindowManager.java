package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.media.projection.MediaProjection;

/**
 * 统一管理录屏的悬浮窗口: the record bubble (FloatingRecordWindow) shown while a local recording
 * runs behind other screens.
 */
public class FloatingWindowManager {
    private static final FloatingWindowManager instance = new FloatingWindowManager();

    private MediaProjection projection;
    private long recordStartTime;

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    /**
     * The live's screen projection, kept while the window is up.
     */
    public void setProjection(MediaProjection projection) {
        this.projection = projection;
    }

    public void show(Context context, long recordStartTime) {
        this.recordStartTime = recordStartTime;
        FloatingRecordWindow.getInstance().start(context, recordStartTime);
    }

    public void hide() {
        FloatingRecordWindow.getInstance().hideAll();
    }

    public void dismiss() {
        recordStartTime = 0;
        hide();
    }

    public void release() {
        dismiss();
        projection = null;
        FloatingRecordWindow.getInstance().destroy();
    }
}
