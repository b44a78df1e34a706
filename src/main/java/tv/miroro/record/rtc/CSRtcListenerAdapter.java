/*
 * Implements every CSRtcListener callback with an empty body. A caller can subclass it and
 * override only the events it cares about, and every callback it leaves alone does nothing. Since
 * the class is not abstract, it can also be passed as a listener as it stands when no events need
 * handling.
 */
package tv.miroro.record.rtc;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.ImMessage;

/**
 * 辅助类，外部可继承此类添加自己的方法
 */
public class CSRtcListenerAdapter implements CSRtcListener {
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onRoomFailed(CSRtcError error, CSRtcRoomInfo roomInfo, String msg) {

    }

    @Override
    public void onRoomExitFailed(CSRtcError error, CSRtcRoomInfo roomInfo, String msg) {

    }

    @Override
    public void onRoomEntered(CSRtcRoomInfo roomInfo) {

    }

    @Override
    public void onRoomLeft(CSRtcRoomInfo roomInfo) {

    }

    /**
     * Receives the whole user list at once, not a change, so an override should replace any list
     * it keeps rather than merge into it.
     */
    @Override
    public void onUsersUpdated(ArrayList<CSRtcUserInfo> userInfos) {

    }

    @Override
    public void onRoomExit(CSRtcError error, CSRtcRoomInfo roomInfo) {

    }

    @Override
    public void onRoomSuccess(CSRtcError error, CSRtcRoomInfo roomInfo) {

    }

    @Override
    public void onUserJoined(CSRtcUserInfo userInfo) {

    }

    @Override
    public void onUserLeft(CSRtcUserInfo userInfo) {

    }

    /**
     * The uids array and the single volumes value arrive together, so an override that ignores
     * them here loses that update.
     */
    @Override
    public void onSpeakingUpdate(CSRtcEngine.IntPair[] uids, int volumes) {

    }

    @Override
    public void onLongActionError(CSRtcError error, long uid, String msg) {

    }

    @Override
    public void onLongError(CSRtcError error, long uid, String msg) {

    }

    @Override
    public void onBoolError(CSRtcError error, boolean started, String msg) {

    }

    @Override
    public void onCodeError(CSRtcError error, int code, String msg) {

    }

    /**
     * Like the other error callbacks here, it is a no-op unless overridden, so errors pass
     * silently by default.
     */
    @Override
    public void onStringError(CSRtcError error, String name, String msg) {

    }

    @Override
    public void onStringActionError(CSRtcError error, String name, String msg) {

    }

    /**
     * Messages are dropped here unless a subclass overrides this.
     */
    @Override
    public void onMessagesReceived(List<ImMessage> messages) {

    }
}
