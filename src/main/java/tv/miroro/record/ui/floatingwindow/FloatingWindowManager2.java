package tv.miroro.record.ui.floatingwindow;

import android.content.Context;

import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.zues.toolkit.richtext.RichText;

/**
 * 统一管理麦房的悬浮窗口 (FloatingRtcWindow) while the mic room runs in the background.
 */
public class FloatingWindowManager2 {
    private static final FloatingWindowManager2 instance = new FloatingWindowManager2();

    public static FloatingWindowManager2 getInstance() {
        return instance;
    }

    public void show(Context context) {
        FloatingRtcWindow.getInstance().attach(context);
    }

    public void hide() {
        FloatingRtcWindow.getInstance().reset();
    }

    public void destroy() {
        FloatingRtcWindow.getInstance().destroy();
    }

    public void onOrientationChanged(int orientation) {
        FloatingRtcWindow.getInstance().updateFloatY(orientation);
    }

    public void setMicOn(boolean on) {
        FloatingRtcWindow.getInstance().setSpeakChecked(on);
    }

    public void setGameMicControl(boolean gameControlsMic) {
        FloatingRtcWindow.getInstance().setSpeakLocked(gameControlsMic);
    }

    /**
     * Shows a room chat line as "name: text" beside the floating icon.
     */
    public void addDanmu(DanmuItem danmu) {
        UserMsgInfo info = new UserMsgInfo();
        info.uid = danmu.uid;
        info.nickname = danmu.userName;
        info.content = danmu.userName != null ? danmu.userName + ": " + danmu.text : danmu.text;
        info.contentSegments = RichText.parse(info.content);
        FloatingRtcWindow.getInstance().enqueueMessage(info);
    }
}
