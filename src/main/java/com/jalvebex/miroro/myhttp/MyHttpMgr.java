package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import java.io.File;
import java.util.ArrayList;

import tv.miroro.demeter.CSLocation;
import tv.miroro.demeter.CSLocationManager;

/**
 * The older HTTP facade. It sends through ApiClient, to the same base URL and endpoints.
 */
public class MyHttpMgr {

    /** Download result; see ApiClient.DownloadCallback. */
    public static abstract class MyHttpDownloadHandler extends ApiClient.DownloadCallback {
    }

    public static String baseUrl = ApiClient.baseUrl;
    public static String serverUrl = ApiClient.baseUrl;
    public static String webBaseUrl = ApiClient.baseUrl;
    private static MyHttpMgr instance;

    public static synchronized MyHttpMgr getInstance() {
        if (instance == null) {
            instance = new MyHttpMgr();
        }
        return instance;
    }

    public static String getUrl(int n) {
        return ApiClient.getUrl(n);
    }

    public static String getWebUrl(int n) {
        return ApiClient.getUrl(n);
    }

    public static String getH5Url(int n) {
        return ApiClient.getUrl(n);
    }

    public static String getAppId(int n) {
        return ApiClient.getUrl(n);
    }

    private static ApiClient api() {
        return ApiClient.getInstance();
    }

    public void download(String url, File file, MyHttpDownloadHandler handler) {
        api().download(url, file, handler);
    }

    // ---- user ----

    public void getUserProfile(String uid, String roomId, ApiCallback h) {
        api().getUserProfile(uid, roomId, h);
    }

    public void refreshUserCoins(ApiCallback h, String extra) {
        api().requestBalance(h);
    }

    public void addAvatar(String url, ApiCallback h) {
        api().addAvatar(url, h);
    }

    public void replaceAvatar(String id, String url, ApiCallback h) {
        api().replaceAvatar(id, url, h);
    }

    public void deleteAvatar(String id, ApiCallback h) {
        api().deleteAvatar(id, h);
    }

    public void addGalleryAvatar(String url, ApiCallback h) {
        api().addAvatar(url, h);
    }

    public void replaceGalleryAvatar(String id, String url, ApiCallback h) {
        api().replaceAvatar(id, url, h);
    }

    public void deleteGalleryAvatar(String id, ApiCallback h) {
        api().deleteAvatar(id, h);
    }

    public void queryNicknameCost(ApiCallback h) {
        api().get("api/user/nicknameCost.htm", h);
    }

    public void getNicknameCostInfo(ApiCallback h) {
        queryNicknameCost(h);
    }

    public void modifyNickname(ApiCallback h, String nickname) {
        api().post("api/user/modifyNickname.htm", h, "nickname", nickname);
    }

    public void updateAutograph(String signature, ApiCallback h) {
        api().post("api/user/modify.htm", h, "signature", signature);
    }

    public void getAllTags(ApiCallback h) {
        api().get("api/user/allTags.htm", h);
    }

    public void updateTags(ArrayList<String> tags, ApiCallback h) {
        api().post("api/user/updateTags.htm", h, "tags", android.text.TextUtils.join(",", tags));
    }

    public void getUploadToken(ApiCallback h, String type) {
        api().get("api/upload/token.htm", h, "type", type);
    }

    public void getQiniuUploadToken(ApiCallback h, String type) {
        getUploadToken(h, type);
    }

    public void sendFeedback(String content, String contact, ApiCallback h) {
        api().post("api/feedback/add.htm", h, "content", content, "contact", contact);
    }

    public void getFreeFlowCard(ApiCallback h) {
        api().get("api/freeflow/card.htm", h);
    }

    // ---- follows ----

    public void subscribe(ApiCallback h, String roomId, String uid, String fromView) {
        api().subscribe(h, roomId, uid, fromView);
    }

    public void unsubscribe(ApiCallback h, String roomId, String uid, String fromView) {
        api().unsubscribe(h, roomId, uid, fromView);
    }

    public void subscribeUser(ApiCallback h, String roomId, String uid, String fromView) {
        api().subscribe(h, roomId, uid, fromView);
    }

    public void unsubscribeUser(ApiCallback h, String roomId, String uid, String fromView) {
        api().unsubscribe(h, roomId, uid, fromView);
    }

    public void toggleSubscribe(ApiCallback h, String roomId, String uid, String params) {
        api().post("api/subscribe/toggle.htm", h, "roomId", roomId, "uid", uid);
    }

    /** The logged-in user's followees. */
    public void getSubscribeList(ApiCallback h, String breakpoint) {
        api().get("api/subscribe/list.htm", h, "breakpoint", breakpoint);
    }

    /** A user's followees (or its fans, when targetKey is "fans"). */
    public void getSubscribeList(ApiCallback h, String uid, String targetKey, String breakpoint, boolean refresh) {
        api().get("api/subscribe/list.htm", h, "uid", uid, "targetKey", targetKey, "breakpoint", breakpoint);
    }

    public void getFollowList(ApiCallback h, String uid, boolean refresh) {
        api().get("api/subscribe/list.htm", h, "uid", uid, "targetKey", "fans");
    }

    // ---- lists ----

    public void requestHomeList(ApiCallback h, String breakpoint, boolean refresh) {
        api().getHomeLive(h, breakpoint, false);
    }

    public void requestList(ApiCallback h, String targetKey, String breakpoint, boolean refresh) {
        api().getListItems(h, targetKey, breakpoint, refresh, null);
    }

    public void getList(ApiCallback h, String targetKey, String breakpoint, boolean refresh) {
        api().getListItems(h, targetKey, breakpoint, refresh, null);
    }

    public void loadList(ApiCallback h, String targetKey, String breakpoint, boolean refresh) {
        api().getListItems(h, targetKey, breakpoint, refresh, null);
    }

    public void requestPlayerList(ApiCallback h, String roomId, String targetKey, String breakpoint, boolean refresh) {
        api().get("api/list/items.htm", h, "roomId", roomId, "targetKey", targetKey, "breakpoint", breakpoint);
    }

    public void requestHistoryList(ApiCallback h, String roomId, boolean refresh) {
        api().get("api/list/items.htm", h, "roomId", roomId, "targetKey", "history");
    }

    public void getFilterList(ApiCallback h, String targetKey, String breakpoint, boolean refresh) {
        api().getNavigation(h, targetKey, breakpoint, refresh, null);
    }

    public void getLiveFilterTabs(ApiCallback h) {
        api().getLiveFilters(h);
    }

    /** The room of the user uid, for the user's page (Activity_MyRoom). */
    public void getRoomInfo(ApiCallback h, String uid, String dataInfo) {
        api().get("api/room/info.htm", h, "uid", uid);
    }

    /** The zone of the game gameId. */
    public void getGameZone(ApiCallback h, String gameId) {
        api().get("api/game/zone.htm", h, "gameId", gameId);
    }

    /** The game zone at url (from the zone's list item). */
    public void requestGameZone(String url, ApiCallback h) {
        api().get(url, h);
    }

    // ---- search ----

    public void getSearchHotWords(ApiCallback h) {
        api().getHotWords(h);
    }

    public void getSearchSuggestions(ApiCallback h, String keyword) {
        api().getSearchSuggestions(h, keyword);
    }

    public void search(ApiCallback h, String keyword) {
        api().search(h, keyword);
    }

    public void searchIm(String keyword, ApiCallback h) {
        api().searchTabs(keyword, h);
    }

    public void searchImCategory(ApiCallback h, String targetKey, String breakpoint, boolean refresh) {
        api().searchGroups(h, targetKey, breakpoint, refresh, null);
    }

    public void getRecommendedGroups(ApiCallback h) {
        api().getRecommendGroups(h);
    }

    // ---- gangup rooms and nearby ----

    public void getGangupRoomList(String breakpoint, String category, ApiCallback h) {
        api().get("api/gangup/list.htm", h, "breakpoint", breakpoint, "category", category);
    }

    public void getFollowGangupList(String breakpoint, ApiCallback h) {
        api().get("api/gangup/list.htm", h, "breakpoint", breakpoint, "followed", true);
    }

    public void getGangupRoomFilter(ApiCallback h) {
        api().get("api/gangup/filter.htm", h);
    }

    /** The room the keyword names (its id or part of its title); no data when none does. */
    public void searchGangupRoom(String keyword, ApiCallback h) {
        api().get("api/gangup/search.htm", h, "keyword", keyword);
    }

    /** Live rooms near the device's last fix (CSLocationManager), nearest first. */
    public void getNearby(ApiCallback h, String breakpoint, boolean waiting) {
        api().get("api/nearby/list.htm", h, "breakpoint", breakpoint, "gps", gps());
    }

    /** The device's last fix as "longitude,latitude"; null before the first. */
    private static String gps() {
        CSLocationManager manager = CSLocationManager.getInstance();
        CSLocation here = manager == null ? null : manager.location;
        return here == null ? null : here.getLongitude() + "," + here.getLatitude();
    }

    public void getNearByPeople(ApiCallback h, int size, String breakpoint, String city) {
        api().get("api/nearby/people.htm", h, "breakpoint", breakpoint, "city", city);
    }

    /** Live rooms in the city of the device's last fix, most watched first. */
    public void getNearbyCities(ApiCallback h, String breakpoint, boolean waiting) {
        api().get("api/nearby/cities.htm", h, "breakpoint", breakpoint, "gps", gps());
    }

    // ---- dynamics and topics ----

    public void getDynamicsList(String breakpoint, ApiCallback h, boolean withDialog) {
        api().getTimelineFeed(breakpoint, h, false);
    }

    public void getDynamicsDetail(String id, String breakpoint, ApiCallback h, String extra) {
        api().getDynamicsDetail(id, breakpoint, h, extra);
    }

    public void getDynamicsLikeList(String id, String breakpoint, ApiCallback h) {
        api().getDynamicsLikeList(id, breakpoint, h);
    }

    public void requestDynamicsTips(String id, String breakpoint, ApiCallback h) {
        api().getTimelineTipList(id, breakpoint, h);
    }

    public void getDynamicsReward(String id, ApiCallback h) {
        api().get("api/timeline/reward.htm", h, "id", id); // a post's gift billboard, its givers and likers
    }

    public void requestDynamicsCategories(ApiCallback h) {
        api().getDynamicsCategories(h);
    }

    public void requestDynamicsCategoryDetail(String id, ApiCallback h) {
        api().getDynamicsCategoryDetail(id, h, true);
    }

    public void requestDynamicsCategoryTimeLines(String id, String breakpoint, ApiCallback h) {
        api().getDynamicsCategoryNewList(id, breakpoint, h, true);
    }

    public void likeDynamics(String id, ApiCallback h, String extra) {
        api().likeDynamics(id, h, extra);
    }

    public void likeTimeLine(String id, ApiCallback h, String extra) {
        api().likeDynamics(id, h, extra);
    }

    public void likeTimeLine(String id, ApiCallback h) {
        api().likeDynamics(id, h, null);
    }

    public void replyDynamics(ApiCallback h, String id, String replyId, String content, String extra) {
        api().commentDynamics(h, id, replyId, content, null);
    }

    public void deleteDynamicsComment(String commentId, ApiCallback h) {
        api().deleteDynamicsComment(commentId, h);
    }

    public void deleteTimeLineComment(String commentId, ApiCallback h) {
        api().deleteDynamicsComment(commentId, h);
    }

    public void getTimeLineComments(String id, String breakpoint, ApiCallback h, String sourceId) {
        api().getDynamicsDetail(id, breakpoint, h, null);
    }

    public void getTopicList(String listId, boolean tab, String breakpoint, ApiCallback h) {
        api().getTopicList(listId, tab, breakpoint, h);
    }

    public void getTopicDetail(String topicId, String topicKey, ApiCallback h) {
        api().getTopicDetail(topicId, topicKey, h, true);
    }

    public void getTopicTimeLines(String topicId, String topicKey, String breakpoint, ApiCallback h) {
        api().getTopicChannels(topicId, topicKey, breakpoint, h, true);
    }

    // ---- messages ----

    public void getMessageCenterList(ApiCallback h) {
        api().get("api/message/center.htm", h); // the message center's entries, each with its unread count
    }

    public void getFavorMessages(String breakpoint, ApiCallback h) {
        api().getLikeMessages(breakpoint, h);
    }

    public void getReplyMessageList(ApiCallback h, String breakpoint) {
        api().getReplyMessages(h, breakpoint);
    }

    public void getNewsReplies(ApiCallback h, String newsId, String breakpoint) {
        api().getDynamicsDetail(newsId, breakpoint, h, null);
    }

    public void replyMessage(ApiCallback h, String referId, String replyId, String content) {
        api().commentDynamics(h, referId, replyId, content, null);
    }

    public void sendTimeLineComment(ApiCallback h, String lineId, String replyId, String content, String sourceId) {
        api().commentDynamics(h, lineId, replyId, content, null);
    }

    /** A room's news (its owner's posts), a page from the breakpoint; refresh false asks for a follow-up page. */
    public void getRoomNews(ApiCallback h, String roomId, String tabType, String breakpoint, boolean refresh) {
        api().get("api/timeline/feed.htm", h, "roomId", roomId, "tabType", tabType, "breakpoint", breakpoint, "refresh", refresh);
    }

    /** An anchor's news (its posts), a page from the breakpoint; refresh false asks for a follow-up page. */
    public void getAnchorNews(ApiCallback h, String uid, String tabType, String breakpoint, boolean refresh) {
        api().get("api/timeline/feed.htm", h, "uid", uid, "tabType", tabType, "breakpoint", breakpoint, "refresh", refresh);
    }

    public void deleteNews(ApiCallback h, String newsId) {
        api().deleteDynamics(newsId, h);
    }

    public void commitNewsReply(ApiCallback h, String newsId, String replyId, String content) {
        api().commentDynamics(h, newsId, replyId, content, null);
    }

    // ---- rooms, gifts and mic ----

    public void getContribute(ApiCallback h, String roomId, String size, boolean refresh, String breakpoint) {
        api().get("api/room/contribution.htm", h, "roomId", roomId, "size", size, "breakpoint", breakpoint);
    }

    public void addAdmin(String roomId, String uid, ApiCallback h) {
        api().addAdmin(roomId, uid, h);
    }

    public void forbidSay(String roomId, String uid, ApiCallback h) {
        api().forbidUser(roomId, uid, h);
    }

    public void reportUser(ApiCallback h, String uid, String roomId, String reason) {
        api().reportUser(h, uid, roomId, reason);
    }

    public void sendVideoGift(String videoId, String count, int giftId, String dataInfo, ApiCallback h) {
        api().post("api/gift/send.htm", com.jalvebex.miroro.network.RequestManager.savingBalance(h), "videoId", videoId, "count", count, "giftId", giftId);
    }

    public void sendGameGift(String gameId, String count, String giftId, ApiCallback h) {
        api().post("api/gift/send.htm", h, "videoId", gameId, "count", count, "giftId", giftId);
    }

    public void applyMic(String micRoomId, String extra, ApiCallback h) {
        api().post("api/mic/apply.htm", h, "micRoomId", micRoomId);
    }
}
