package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.media.projection.MediaProjection;

/**
 * 统一管理直播中连麦的悬浮窗口: the mic room window (FloatingRtcWindow) shown over the live while
 * the anchor is in a mic room.
 */
public class FloatingWindowManager {
    private static final FloatingWindowManager instance = new FloatingWindowManager();

    private MediaProjection projection;
    private long micRoomId;

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    /**
     * The live's screen projection, kept while the window is up.
     */
    public void setProjection(MediaProjection projection) {
        this.projection = projection;
    }

    public void show(Context context, long micRoomId) {
        this.micRoomId = micRoomId;
        FloatingRtcWindow.getInstance().attach(context);
    }

    public void hide() {
        FloatingRtcWindow.getInstance().reset();
    }

    public void dismiss() {
        micRoomId = 0;
        hide();
    }

    public void release() {
        dismiss();
        projection = null;
        FloatingRtcWindow.getInstance().destroy();
    }
}
