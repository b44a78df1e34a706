package tv.miroro.record.rtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.ImMessage;

/**
 *   Rtc 接口
 */
public abstract class CSRtcEngine {
    /**
     * Single shared implementation, created and updated only inside synchronized initialize().
     */
    private static CSRtcEngineImpl instance = null;

    /**
     * 获取CSRtcEngine单例并调用初始化
     * @param context 资源来源
     * @param rescToken 客户端自己的token，如果没有则传null
     * @param rescUid  客户端自己的uid，如果没有则传0
     * @param serverUrl 服务器地址
     * @param isProduction 外网环境or测试环境
     * @return 单例engine对象
     */
    public static synchronized CSRtcEngine initialize(Context context, String rescToken, long rescUid, String serverUrl, boolean isProduction)
            throws SecurityException{
        // synchronized makes concurrent first calls build only one engine. The first call builds
        // it with every argument.
        if (null == instance) {
            instance = new CSRtcEngineImpl(context, rescToken, rescUid, serverUrl, isProduction);
        }else{
            // Later calls reuse the instance and replace context, token, uid and environment.
            // serverUrl takes effect only on the first call.
            instance.context = context;
            instance.setRescToken(rescToken);
            instance.setUserId(rescUid);
            instance.setProduction(isProduction);
        }

        return instance;
    }

    /**
     * 加入房间
     * @param roomId 房间ID
     * @param uid 用户ID
     */
    public abstract void joinRoom(long roomId, long uid);

    /**
     * 使用动态key加入房间
     * @param name user name
     * @param channelKey 加入频道的动态key
     * @param uid 用户ID
     */
    public abstract void joinRoomWithKey(long channelKey, String name, String uid);

    /**
     * 是否已经加入房间
     * @return boolean
     */
    public abstract boolean isJoined();

    /**
     * 获取当前房间信息
     * @return CSRtcRoomInfo
     */
    public abstract CSRtcRoomInfo getRoomInfo();

    /**
     * 获取房间管理员
     * @return 管理员CSRtcUserInfo列表
     */
    public abstract ArrayList<CSRtcUserInfo> getAdmins();

    /**
     * 获取房间用户
     * @return 房间用户CSRtcUserInfo列表
     */
    public abstract ArrayList<CSRtcUserInfo> getUsers();

    /**
     * 创建聊天室
     * @param name room name
     * @param gameKey game to chat
     * @param channel channel
     * @param location location
     * @param isPublic 是否公开房间
     */
    public abstract void createRoom(String name, String gameKey, String channel,int location, boolean isPublic);

    /**
     * 设置rtc从服务器获取的token
     * @param token rtc token
     */
    public abstract void setToken(String token);

    /**
     * 开始麦上语音/关闭麦上语音
     */
    public abstract void startPublishing();

    public abstract void stopPublishing();

    /**
     * is startPublishing
     * @return boolean
     */
    public abstract boolean isPublishing();

    /**
     * isRecording
     * @return boolean
     */
    public abstract boolean isRecording();

    /**
     * enable audio
     */
    public abstract int enableAudio(boolean enabled);

    /**
     * enable video
     */
    public abstract int enableVideo(boolean enabled);

    /**
     * set audio profile
     *
     * @param voiceType
     */
    public abstract void setAudioProfile(int voiceType);

    /**
     * 激活扬声器
     */
    public abstract int setSpeaker(boolean enabled);

    /**
     * setChannelName
     */
    public abstract void setChannelName(String channelName);

    /**
     * setMuted
     *
     * @param muted true/false
     */
    public abstract void setMuted(boolean muted);

    /**
     * handle ImMessages
     * @param messages
     */
    public abstract void handleMessages(List<ImMessage> messages);

    /**
     * 客户端事件监听器
     * @param listener
     */
    public abstract void setListener(CSRtcListener listener);

    /**
     * 退出房间
     */
    public abstract void release();

    public static class IntPair {
        public int first;
        public int second;

        public String toString() {
            // Prints "first : second", e.g. first 7 and second 3 give "7 : 3".
            return this.first + " : " + this.second;
        }
    }
}
