package tv.miroro.record.rtc;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.ImMessage;

/**
 * 麦房事件: the events a RtcMicInfo session reports to its callback.
 */
public abstract class RtcCommon {

    /**
     * The session's result codes, one for each CSRtcListener.CSRtcError.
     */
    public enum RtcErrorCode {
        CSRtc_Error_NoError,
        CSRtc_Error_CSServer_Failed,
        CSRtc_Error_CSServer_Refused,
        CSRtc_Error_Parameter_Illegal;

        static RtcErrorCode of(CSRtcListener.CSRtcError error) {
            return error == null ? CSRtc_Error_NoError : valueOf(error.name());
        }
    }

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onJoinResult(RtcErrorCode error, CSRtcRoomInfo room, String message);

    public abstract void onRejoinResult(RtcErrorCode error, CSRtcRoomInfo room, String message);

    public abstract void onRoomInfoUpdated(CSRtcRoomInfo room);

    public abstract void onRoomCleared(CSRtcRoomInfo room);

    public abstract void onUserListUpdated(ArrayList<CSRtcUserInfo> userList);

    public abstract void onRoomLeft(RtcErrorCode error, CSRtcRoomInfo room);

    public abstract void onRequestPreviousState(RtcErrorCode error, CSRtcRoomInfo room);

    public abstract void onUserJoined(CSRtcUserInfo user);

    public abstract void onUserLeft(CSRtcUserInfo user);

    public abstract void onMicSlotsUpdated(RtcMicInfo.RtcMicSlot[] slots, int type);

    public abstract void onUserRemoved(RtcErrorCode error, long rid, String message);

    public abstract void onUserKicked(RtcErrorCode error, long rid, String message);

    public abstract void onMicChanged(RtcErrorCode error, int ret, String message);

    public abstract void onGameChanged(RtcErrorCode error, CSRtcGame game, String message);

    public abstract void onMessagesReceived(List<ImMessage> messages);

    /**
     * A user took the mic seat seatId.
     */
    public void onMicUserAdded(RtcErrorCode error, long seatId, String message) {
    }
}
