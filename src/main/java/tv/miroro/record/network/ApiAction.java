package tv.miroro.record.network;

import tv.miroro.record.datastruct.RecUploadQos;

/**
 * The record module's API calls; T is the result handler that ApiActionImpl reports to.
 */
public interface ApiAction<T> {

    void addTimelineHappen(String content, String attachments, String pixels, String categoryId, T handler);

    void getUnreadMessageCount(T handler);

    int reportUploadQos(long roomId, int liveSourceId, RecUploadQos qos, T handler);

    int getRookiePushUrl(boolean focus, T handler);

    int startLiveRoom(int style, long roomId, int liveSourceId, String gameName, String roomName, T handler);

    int stopLiveRoom(long roomId, T handler);

    int getUploadToken(T handler, int type);

    int getCategoryPanel(T handler);

    int getGameSuggestions(String name, T handler);

    int updateAnnouncement(long id, String announcement, T handler);

    int getLivePoint(long roomId, T handler);

    int getLivePointRank(long roomId, T handler);

    int uploadGameZoneVideo(String uri, String gameName, String name, String desc, String label, String screenshot, String watermarkState, String categoryId, T handler);

    int getGameZoneUploadList(int type, int pageSize, String breakpoint, T handler);

    int deleteGameZoneVideo(String videoId, T handler);

    int verifyToken(T handler);

    int banChatUser(long roomId, long uid, T handler);

    int getPushServer(T handler);

    int sendRecHeartbeat(long roomId, String time, String appName, String packageName, T handler);

    int getOnlineCount(long roomId, T handler);

    int updateLiveGame(long roomId, String gameName, T handler);

    int sendChatMessage(long roomId, String msg, T handler);

    int getChatMessages(long roomId, String breakpoint, T handler);

    void notifyUpload(String type, String targetKey, String uri, String index, T handler);

    void getShareInfo(String type, String targetKey, T handler);

    void getRoomManagerList(String roomId, T handler);

    void addRoomManager(String keyword, T handler);

    void deleteRoomManager(String uid, T handler);

    void getRoomBlacklist(String roomId, String keyword, String breakpoint , T handler);

    void freeChatUser(String roomId, String keyword, T handler);

    void openCamera(T handler);

    void closeCamera(T handler);

    void getTopicRecList(T handler);

    void createMicRoom(String gameId, T handler);

    void getMicRoom(long roomId, T handler);

    void updateMicDisplay(long roomId, boolean display, T handler);

    void updateMicName(long roomId, String name, T handler);

    void updateMicGame(long roomId, String gameName, T handler);

    void updateMicCapacity(long roomId, int capacity, T handler);

    void enterMicRoom(long roomId, String key, String f, T handler);

    void leaveMicRoom(long roomId, T handler);

    void sendMicHeartbeat(long roomId, int v, int n, T handler);

    void kickMicUser(long roomId, long uid, T handler);

    void sendMicGift(long roomId, int giftId, long uid, T handler);

    void subscribeUser(long uid, boolean subscribe, T handler);

    void getMicUserSimple(long roomId, long uid, T handler);

    void getMicUser(long roomId, long uid, T handler);

    void reportMicRoom(long roomId, String type, T handler);

    void addReport(long reportedUid, int type, T handler);

    void getGameZoneLabels(String categoryId, T handler);

    void getTopicRecListByCategory(String cid, T handler);

    void multiSubscribe(String uids, T handler);
}
