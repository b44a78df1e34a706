package tv.miroro.record.rtc;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.ImMessage;

/**
 * RtcCommon with every event ignored; a screen overrides the events it shows.
 */
public class RtcCallback extends RtcCommon {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onJoinResult(RtcErrorCode error, CSRtcRoomInfo room, String message) {
    }

    @Override
    public void onRejoinResult(RtcErrorCode error, CSRtcRoomInfo room, String message) {
    }

    @Override
    public void onRoomInfoUpdated(CSRtcRoomInfo room) {
    }

    @Override
    public void onRoomCleared(CSRtcRoomInfo room) {
    }

    @Override
    public void onUserListUpdated(ArrayList<CSRtcUserInfo> userList) {
    }

    @Override
    public void onRoomLeft(RtcErrorCode error, CSRtcRoomInfo room) {
    }

    @Override
    public void onRequestPreviousState(RtcErrorCode error, CSRtcRoomInfo room) {
    }

    @Override
    public void onUserJoined(CSRtcUserInfo user) {
    }

    @Override
    public void onUserLeft(CSRtcUserInfo user) {
    }

    @Override
    public void onMicSlotsUpdated(RtcMicInfo.RtcMicSlot[] slots, int type) {
    }

    @Override
    public void onUserRemoved(RtcErrorCode error, long rid, String message) {
    }

    @Override
    public void onUserKicked(RtcErrorCode error, long rid, String message) {
    }

    @Override
    public void onMicChanged(RtcErrorCode error, int ret, String message) {
    }

    @Override
    public void onGameChanged(RtcErrorCode error, CSRtcGame game, String message) {
    }

    @Override
    public void onMessagesReceived(List<ImMessage> messages) {
    }
}
