package tv.miroro.record.rtc;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.ImMessage;

/**
 * CSRtc 服务监听
 */
public interface CSRtcListener {
    /**
     * Rtc错误返回
     */
    enum CSRtcError {
        /**
         * 没有错误
         */
        CSRtc_Error_NoError(0),

        /**
         * 登陆服务器失败
         */
        CSRtc_Error_CSServer_Failed(1),

        /**
         * 服务器拒绝
         */
        CSRtc_Error_CSServer_Refused(2),

        /**
         * 参数非法
         */
        CSRtc_Error_Parameter_Illegal(3);

        /**
         * Runs after the field initializer below, so each constant keeps the number passed here:
         * NoError 0, CSServer_Failed 1, CSServer_Refused 2, Parameter_Illegal 3.
         */
        CSRtcError(int code) {
            this.code = code;
        }

        /**
         * Package-private, so it is readable only within tv.miroro.record.rtc. The 0 here is
         * always overwritten by the constructor.
         */
        int code = 0;

    }

    /**
     * RTC服务连接成功
     */
    void onConnected();

    /**
     * RTC服务连接断开
     */
    void onDisconnected();

    /**
     * 登陆房间失败
     *
     * @param error    错误类型
     * @param roomInfo 房间信息
     * @param msg      错误原因
     */
    void onRoomFailed(CSRtcError error, CSRtcRoomInfo roomInfo, String msg);

    /**
     * 退出房间失败
     *
     * @param error    错误类型
     * @param roomInfo 房间信息
     * @param msg      错误原因
     */
    void onRoomExitFailed(CSRtcError error, CSRtcRoomInfo roomInfo, String msg);

    /**
     * 成功登入房间
     *
     * @param roomInfo
     */
    void onRoomEntered(CSRtcRoomInfo roomInfo);

    /**
     * 成功登入房间
     *
     * @param roomInfo 房间信息
     */
    void onRoomSuccess(CSRtcError error, CSRtcRoomInfo roomInfo);

    /**
     * 用户退出房间
     *
     * @param roomInfo
     */
    void onRoomLeft(CSRtcRoomInfo roomInfo);

    /**
     * 退出房间
     *
     * @param roomInfo 房间信息
     */
    void onRoomExit(CSRtcError error, CSRtcRoomInfo roomInfo);

    /**
     * 房间用户列表更新,整体返回用户列表
     *
     * @param userInfos
     */
    void onUsersUpdated(ArrayList<CSRtcUserInfo> userInfos);

    /**
     * 有用户加入
     *
     * @param userInfo
     */
    void onUserJoined(CSRtcUserInfo userInfo);

    /**
     * 有用户离开
     *
     * @param userInfo
     */
    void onUserLeft(CSRtcUserInfo userInfo);

    /**
     * 说话的用户更新
     *
     * @param uids 说话的uid数组
     * @param volumes 音量大小
     */
    void onSpeakingUpdate(CSRtcEngine.IntPair[] uids, int volumes);

    /**
     * 至少有一个信息返回错误
     * @param error
     * @param uid
     * @param msg
     */
    void onLongActionError(CSRtcError error, long uid, String msg);

    /**
     * 至少有一个错误返回
     * @param error
     * @param uid
     * @param msg
     */
    void onLongError(CSRtcError error, long uid, String msg);

    /**
     * 至少有一个错误返回
     * @param error
     * @param started
     * @param msg
     */
    void onBoolError(CSRtcError error, boolean started, String msg);

    /**
     * 至少有一个错误返回
     * @param error
     * @param code
     * @param msg
     */
    void onCodeError(CSRtcError error, int code, String msg);

    /**
     * 至少有一个错误返回
     * @param error
     * @param name
     * @param msg
     */
    void onStringError(CSRtcError error, String name, String msg);

    /**
     * 至少有一个信息返回错误
     * @param error
     * @param name
     * @param msg
     */
    void onStringActionError(CSRtcError error, String name, String msg);

    /**
     * 收到消息
     *
     * @param messages
     */
    void onMessagesReceived(List<ImMessage> messages);

}
