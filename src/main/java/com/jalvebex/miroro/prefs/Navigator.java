/*
 * Static entry points that open the app's screens. Each builds an explicit Intent for its target
 * activity, fills it with string-keyed extras and starts it from the given Context; many then call
 * LoginHelper.applyTransition with true. Several routes first call LoginHelper.checkLogin and
 * start nothing when it returns false. The private-message routes fill an ImEvent and share
 * dispatchImEvent, which posts the event on the RxBus when a video player is on top, and otherwise
 * starts IMEntranceActivity from the activity KasConfigManager holds. Routes chosen by item type
 * hand a CategoryItem to LoginHelper.openItem instead of naming an activity.
 */
package com.jalvebex.miroro.prefs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsDetailActivity;
import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.data.HomeBadgeData;
import com.jalvebex.miroro.data.TimelineItem;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.ui.Activity_Common;
import com.jalvebex.miroro.ui.Activity_Download;
import com.jalvebex.miroro.ui.Activity_FeedBack_;
import com.jalvebex.miroro.view.activity.FilterLiveActivity;
import com.jalvebex.miroro.ui.Activity_H5;
import com.jalvebex.miroro.view.activity.SearchActivity;
import com.jalvebex.miroro.view.activity.SingleFragmentWithTitleActivity;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;
import com.jalvebex.miroro.view.activity.GameZoneVideoListActivity;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryDetailActivity;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryHotListActivity;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryListActivity;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsLikeListActivity;
import com.jalvebex.miroro.view.activity.dynamics.UserDynamicsActivity;
import com.jalvebex.miroro.view.activity.game.GameActivity;
import com.jalvebex.miroro.view.activity.game.GameCategoryActivity;
import com.jalvebex.miroro.view.activity.gangup.GangupInviteActivity;
import com.jalvebex.miroro.view.activity.gangup.GangupRoomFilterActivity;
import com.jalvebex.miroro.view.activity.gangup.GangupRoomSearchActivity;
import com.jalvebex.miroro.view.activity.im.IMEditGroupNameActivity;
import com.jalvebex.miroro.view.activity.im.IMEditGroupTagsActivity;
import com.jalvebex.miroro.view.activity.im.IMEntranceActivity;
import com.jalvebex.miroro.view.activity.im.IMGroupApplyActivity;
import com.jalvebex.miroro.view.activity.im.IMGroupDetailActivity;
import com.jalvebex.miroro.view.activity.im.IMGroupProfileActivity;
import com.jalvebex.miroro.view.activity.im.IMGroupSettingsActivity;
import com.jalvebex.miroro.view.activity.im.IMHisGroupsActivity;
import com.jalvebex.miroro.view.activity.im.IMInviteActivity;
import com.jalvebex.miroro.view.activity.im.ShareToIMActivity;
import com.jalvebex.miroro.view.activity.login.UserLoginActivity;
import com.jalvebex.miroro.view.activity.topic.TopicDetailActivity;
import com.jalvebex.miroro.view.activity.topic.TopicHotDynamicsActivity;
import com.jalvebex.miroro.view.activity.topic.TopicListActivity;
import com.jalvebex.miroro.view.activity.EditAutographActivity;
import com.jalvebex.miroro.view.activity.RoomInfoActivity;
import com.jalvebex.miroro.view.activity.user.UserAttentionActivity;
import com.jalvebex.miroro.view.dialog.UserProfileDialog;
import com.jalvebex.miroro.view.dialog.dynamics.PostDynamicsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.ui.VideoUploadActivity;
import tv.miroro.record.ui.dynamic.GraphicDynamicActivity;
import tv.miroro.record.ui.localrecord.LocalRecordActivity;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;
import tv.miroro.record.ui.publicroom.PublicRoomActivity;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.record.utils.TCUtils;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class Navigator {
    /**
     * Opens clazz with no extras and then calls applyTransition; screens that need data use the
     * dedicated methods below instead.
     */
    public static void launchActivity(Context context, Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    public static void openSingleFragment(Context context, int type) {
        // The type extra tells SingleFragmentWithTitleActivity which page to host, as
        // openGameCenter does with TYPE_GAME_CENTER; this route applies no transition.
        Intent intent = new Intent(context, SingleFragmentWithTitleActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /** 打开私信入口 */
    public static void openImEntrance(Context context) {
        ImEvent imEvent = new ImEvent();
        // Only entryType is set here, so action, sessionType and the target fields keep whatever
        // values a new ImEvent starts with.
        imEvent.entryType = 0;
        dispatchImEvent(context, imEvent);
    }

    /** 打开私信黑名单 */
    public static void openImBlackList(Context context) {
        ImEvent imEvent = new ImEvent();
        imEvent.entryType = 0;
        // Differs from openImEntrance only by action 4, which reaches the receiving side of
        // dispatchImEvent inside the same ImEvent.
        imEvent.action = 4;
        dispatchImEvent(context, imEvent);
    }

    /**
     * Routes one filled ImEvent either to the bus or to IMEntranceActivity. openImEntrance,
     * openImBlackList, openImConversation, openImMessage and startGroupChat all end here, so a
     * change applies to all of them.
     */
    private static void dispatchImEvent(Context context, ImEvent imEvent) {
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Only the top task is requested, and its top activity alone decides the path. On Android
        // 5.0 and later, getRunningTasks returns at most the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        Context ctx = null;
        boolean videoPlayer = false;

        //Check is from video player
        if (null != tasksInfo && !tasksInfo.isEmpty()) {
            String topActivity = tasksInfo.get(0).topActivity.getClassName();
            // This is a substring test on the full class name, not a match on one exact class: a
            // class named com.example.player.VideoPlayerActivity would also match, because its
            // name contains player.VideoPlayer.
            if (topActivity.contains("player.VideoPlayer")) {
                videoPlayer = true;
            }
        }
        if (videoPlayer) {
            // Inside the player no activity is started here. The event goes out as BusEvent code
            // 15, and neither the login check nor the ChatManager initialisation below runs on
            // this path.
            RxBusHelper.sendEvent(new BusEvent(15, imEvent));
        } else {
            // activityRef holds a reference whose get() can return null, so the passed context is
            // the fallback. In that case context has to be an Activity, because
            // applyActivityTransition below casts ctx to Activity.
            if (null != KasConfigManager.getInstance().activityRef) {
                ctx = KasConfigManager.getInstance().activityRef.get();
            }
            if (null == ctx) {
                ctx = context;
            }

            // When checkLogin returns false, nothing is started and the ImEvent is dropped.
            if (LoginHelper.checkLogin(ctx, null)) {
                ChatManager chatManager = ChatManager.getInstance();
                // ChatManager is initialised with the application context, not ctx, before the
                // entrance activity starts.
                chatManager.init2(context.getApplicationContext());
                Intent intent = new Intent(ctx, IMEntranceActivity.class);
                // The whole ImEvent travels as the imevent extra, so its fields must survive
                // Intent serialisation for IMEntranceActivity to see them.
                intent.putExtra("imevent", imEvent);
                ctx.startActivity(intent);

                CommonUtils.applyActivityTransition((Activity)ctx, true, 80);
            } // End if
        }
    }

    public static void openImConversation(Context context, String userId, String userName, String image) {
        // The peer is registered with ChatSessionManager under the raw userId, carrying name and
        // image, before the event is dispatched; unlike openImMessage, the id is not passed
        // through resolveUserId.
        UserProfile userProfile = new UserProfile(userId);
        userProfile.image = image;
        userProfile.name = userName;
        ChatSessionManager.getInstance().addContact(userProfile);

        ImEvent imEvent = new ImEvent();
        imEvent.entryType = 0;
        imEvent.action = 0;
        // sessionType 1 is used for user sessions here and in openImMessage, while startGroupChat
        // uses 2 for groups.
        imEvent.sessionType = 1;
        imEvent.targetId = userId;
        imEvent.name = userName;
        imEvent.avatar = image;
        dispatchImEvent(context, imEvent);
    }

    /** 打开群聊会话 */
    public static void startGroupChat(Context context, String groupId, String groupName, String avatar) {
        ImEvent imEvent = new ImEvent();
        imEvent.entryType = 0;
        imEvent.action = 0;
        imEvent.sessionType = 2;
        // The raw group id goes through ChatSessionManager.toGroupId before it becomes targetId.
        imEvent.targetId = ChatSessionManager.toGroupId(groupId);
        imEvent.name = groupName;
        imEvent.avatar = avatar;
        dispatchImEvent(context, imEvent);
    }

    /** 打开充值页面，json 是来源参数 */
    public static void startRecharge(Context context, String json) {
        if (LoginHelper.checkLogin(context, null)) {
            String url = ApiClient.buildUrl(4);
            // Appends the source parameters with the right separator: a base URL without '?' gets
            // ?params=, and one that already has a query gets &params=. Uri.encode escapes the
            // JSON, so {"a":1} becomes %7B%22a%22%3A1%7D, and a null json gives an empty params
            // value.
            url += (url.contains("?") ? "&" : "?") + "params=" + Uri.encode(json == null ? "" : json);
            openH5(context, url, context.getString(R.string.kas_pay_title));
        }
    }

    public static void openImMessage(Context context, String userId, String userName, String image) {
        ImEvent imEvent = new ImEvent();
        imEvent.entryType = 0;
        imEvent.action = 0;
        imEvent.sessionType = 1;
        // The given id is mapped through resolveUserId first, and no contact is added to
        // ChatSessionManager, unlike in openImConversation.
        imEvent.targetId = ChatSessionManager.resolveUserId(userId);
        imEvent.name = userName;
        imEvent.avatar = image;
        dispatchImEvent(context, imEvent);
    }

    /** 分享到私信 */
    public static void shareToIm(Context context, @NonNull NavContent content, boolean autoStartIm) {
        // The content goes out as the sharecontent extra and autoStartIm as autostartim; no
        // transition is applied on this route.
        if (LoginHelper.checkLogin(context, null)) {
            Intent intent = new Intent(context, ShareToIMActivity.class);
            intent.putExtra("sharecontent", content);
            intent.putExtra("autostartim", autoStartIm);
            context.startActivity(intent);
        } // End if
    }

    /** 打开群聊详情界面 */
    public static void openGroupDetail(Context context, String gid) {
        // There is no login check here, unlike in openGroupProfile, openGroupApply and
        // openHisGroups.
        Intent intent = new Intent(context, IMGroupDetailActivity.class);
        intent.putExtra("groupid", gid);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 打开群聊主页 */
    public static void openGroupProfile(Context context, String gid) {
        if (LoginHelper.checkLogin(context, null)) {
            Intent intent = new Intent(context, IMGroupProfileActivity.class);
            intent.putExtra("groupid", gid);
            context.startActivity(intent);
            LoginHelper.applyTransition(context, true);
        }
    }

    /** 打开群设置界面 */
    public static void openGroupSettings(Context context, GroupInfo2 groupInfo) {
        Intent intent = new Intent(context, IMGroupSettingsActivity.class);
        intent.putExtra("group", groupInfo);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 打开编辑群名称界面 */
    public static void openEditGroupName(Context context, String gid, String name) {
        Intent intent = new Intent(context, IMEditGroupNameActivity.class);
        intent.putExtra("groupid", gid);
        intent.putExtra("origname", name);
        // The group name editor gets a limit of 20, while openEditAutograph and openEditSignature
        // send 60 to their editor.
        intent.putExtra("lengthlimit", 20);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    public static void openEditAutograph(Context context, String gid, String autograph) {
        Intent intent = new Intent(context, EditAutographActivity.class);
        // EditAutographActivity serves two modes told apart by type: 2 here, with a groupid, and 1
        // in openEditSignature, with no groupid.
        intent.putExtra("type", 2);
        intent.putExtra("text", autograph);
        intent.putExtra("lengthlimit", 60);
        intent.putExtra("groupid", gid);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    public static void openEditGroupTags(Context context, String gid, ArrayList<String> tags) {
        Intent intent = new Intent(context, IMEditGroupTagsActivity.class);
        intent.putExtra("groupid", gid);
        // An ArrayList binds to the Serializable overload of putExtra, whereas openPhotos and
        // openEditTags use putStringArrayListExtra.
        intent.putExtra("tags", tags);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 打开群邀请界面 */
    public static void openGroupInvite(Context context, String gid) {
        Intent intent = new Intent(context, IMInviteActivity.class);
        intent.putExtra("groupid", gid);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    public static void openGroupApply(Context context, String id, String groupName) {
        if (LoginHelper.checkLogin(context, null)) {
            Intent intent = new Intent(context, IMGroupApplyActivity.class);
            intent.putExtra("groupid", id);
            intent.putExtra("groupname", groupName);
            context.startActivity(intent);
            LoginHelper.applyTransition(context, true);
        }
    }

    public static void openHisGroups(Context context, String uid) {
        if (LoginHelper.checkLogin(context, null)) {
            Intent intent = new Intent(context, IMHisGroupsActivity.class);
            intent.putExtra("uid", uid);
            context.startActivity(intent);
            LoginHelper.applyTransition(context, true);
        }
    }

    public static void openEditSignature(Context context, String signature) {
        Intent intent = new Intent(context, EditAutographActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("text", signature);
        intent.putExtra("lengthlimit", 60);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 用户详情 */
    public static void showUserProfile(Context context, JSONObject json,
                                       String position, String uid,
                                       String loginUserId, boolean open) {
        // A null or empty uid, as judged by StringUtils.isEmpty, does nothing.
        if (StringUtils.isEmpty(uid)) {
            return;
        }

        if (open) {
            // Viewing oneself never takes the open path. With uid and loginUserId both 42 and open
            // true, open becomes false and the dialog is shown; with loginUserId 7, the
            // CategoryItem route is taken.
            if (!StringUtils.isEmpty(loginUserId) && loginUserId.equals(uid)) {
                open = false;
            }
        }

        if (open) {
            // An item of type 5, with the uid as its id, is handed to LoginHelper.openItem
            // together with the caller's json.
            CategoryItem ct = new CategoryItem();
            ct.type = "5";
            ct.id = uid;
            LoginHelper.openItem(context, ct, json);
        } else {
            try {
                UserProfileDialog userProfileDialog = UserProfileDialog.newInstance(
                        uid, loginUserId, position, json);
                // The dialog needs a FragmentActivity. Any exception here, including a
                // ClassCastException for another kind of context, is dropped and nothing is shown.
                FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                userProfileDialog.show(supportFragmentManager, "profile");
            } catch (Exception e) {
            }
        }
    }

    public static void openRoomByRoomId(Context context, String id) {
        // RoomInfoActivity learns what it was given from type: 1 and 2 carry a roomid, 3 and 4 a
        // uid, and 5 neither, across this method and the four after it. None of the five applies a
        // transition.
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("roomid", id);
        context.startActivity(intent);
    }

    public static void openRoomByRoomIdAlt(Context context, String roomId) {
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("roomid", roomId);
        context.startActivity(intent);
    }

    public static void openUserRoomInfo(Context context, String id) {
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("uid", id);
        context.startActivity(intent);
    }

    public static void openRoomInfoEmpty(Context context) {
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("type", 5);
        context.startActivity(intent);
    }

    public static void openUserRoomInfoAlt(Context context, String uid) {
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    public static void openUserDynamics(Context context, String id) {
        Intent intent = new Intent(context, UserDynamicsActivity.class);
        intent.putExtra("uid", id);
        context.startActivity(intent);
    }

    public static void openCommonActivity(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the stack trace is printed and the activity still starts, then with
            // {} as mParameter.
            jsonObject.put(Activity_Common.modeKey, Activity_Common.modeUserInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, Activity_Common.class);
        intent.putExtra("mParameter", jsonObject.toString());
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 打开系统消息列表 */
    public static void openSystemMessage(Context context, HomeBadgeData homeBadgeData, int index) {
        Intent intent = new Intent(context, SystemMessageActivity.class);
        // The badge data travels whole as an extra, and index is sent as CurrentItem.
        intent.putExtra("SystemMessageUnReadBean", homeBadgeData);
        intent.putExtra("CurrentItem", index);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 跳转到搜索界面 */
    public static void openSearch(Context context) {
        Analytics.onEvent("");
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    public static void openFeedBack(Context context) {
        Intent intent = new Intent(context, Activity_FeedBack_.class);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    public static void openDownload(Context context) {
        Intent intent = new Intent(context, Activity_Download.class);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** The game center: the game hall's page (GameCenterMainfragment) under a title bar. */
    public static void openGameCenter(Context context) {
        Intent intent = new Intent(context, SingleFragmentWithTitleActivity.class);
        intent.putExtra("type", SingleFragmentWithTitleActivity.TYPE_GAME_CENTER);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    public static void openGame(Context context, String targetKey) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("targetKey", targetKey);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** The game zone page of a game (GameZoneActivity reads "gameid"). */
    public static void openGameZone(Context context, String gameId) {
        Intent intent = new Intent(context, com.jalvebex.miroro.view.activity.GameZoneActivity.class);
        intent.putExtra("gameid", gameId);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 打开分类直播
     * */
    public static void openGameCategory(Context context) {
        Intent intent = new Intent(context, GameCategoryActivity.class);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 打开分类直播 for result
     * */
    public static void openGameCategoryForResult(Activity activity, int requestCode, ArrayList<Group> categories) {
        Intent intent = new Intent(activity, GameCategoryActivity.class);
        // The caller must be an Activity so that the result comes back to its onActivityResult
        // with requestCode. The categories travel as listData through the Serializable putExtra
        // overload.
        intent.putExtra("listData", categories);
        activity.startActivityForResult(intent, requestCode);
        LoginHelper.applyTransition(activity, true);
    }


    /** 打开网页
     * */
    public static void openH5(Context context, String url, String title) {
        // An empty url is logged and nothing opens. Otherwise the URL handed on is the result of
        // LoginHelper.decodeUrl, not the argument itself.
        if (StringUtils.isEmpty(url)) {
            Logger.error("Activities", "url is empty!");
            return;
        }
        String realUrl = LoginHelper.decodeUrl(url);
        Intent intent = new Intent(context, Activity_H5.class);
        // Activity_H5 receives its settings inside one Bundle under extra, not as top-level
        // extras; mCanBack is always true on this route.
        Bundle mBuddle = new Bundle();
        mBuddle.putString("", realUrl);
        mBuddle.putString("mTitle", title);
        mBuddle.putBoolean("mCanBack", true);
        intent.putExtra("extra", mBuddle);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 发送动态 */
    public static void showPostDynamics(Context context, String gameId, String gameName, String topicName) {
        // When offline, only a toast about the missing network appears and no dialog is created.
        if (DeviceUtils.isNetworkAvailable()) {
             PostDynamicsDialog postDynamicsDialog = PostDynamicsDialog.newInstance(topicName, gameId, gameName);

            try {
                // As in showUserProfile, a context that is not a FragmentActivity, or a failing
                // show, ends silently with nothing shown.
                FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                postDynamicsDialog.show(supportFragmentManager, "postDynamics");
            } catch (Exception e) {
            }
        } else {
            ToastUtils.showToast(context, context.getString(R.string.s_no_available_network));
        }

    }

    /** 图文动态界面 */
    public static void openGraphicDynamic(Context context, String topic, String categoryId, String categoryName) {
        // openGraphicDynamic and openVideoUpload send the same three extras, topic, categoryId and
        // categoryName, to different activities.
        Intent intent = new Intent(context, GraphicDynamicActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 上传视频界面 */
    public static void openVideoUpload(Context context, String topic, String categoryId, String categoryName) {
        Intent intent = new Intent(context, VideoUploadActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /**
     * Turns a channel into a CategoryItem for LoginHelper.openItem. A null channel does nothing,
     * and highlight is copied onto whichever item is built.
     */
    public static void openMessageTarget(Context context, Channel channelData, JSONObject json, boolean highlight) {
        if (null == channelData) {
            return;
        }

        CategoryItem item = null;
        // For code 0, the first tag of type 0 wins: tags of types 3 then 0 give the second tag,
        // which is opened as type 3 with its id and title. The loop reads tags directly, so tags
        // must not be null for codes 0 and 3.
        if ("0".equals(channelData.code)) {
            TimelineItem timelineItem = null;
            for (TimelineItem ti : channelData.tags) {
                if (ti.type == 0) {
                    timelineItem = ti;
                    break;
                }
            }

            if (null != timelineItem) {
                item = new CategoryItem();
                item.type = "3";
                item.id = timelineItem.id;
                item.title = timelineItem.title;
                item.highlight = highlight;
            }
        } else if ("3".equals(channelData.code)) {
            TimelineItem timelineItem = null;
            for (TimelineItem ti : channelData.tags) {
                if (ti.type == 3) {
                    timelineItem = ti;
                    break;
                }
            }
            if (null != timelineItem) {
                item = new CategoryItem();
                item.type = "99";
                item.extra = timelineItem.extra;
                item.extraText = timelineItem.extraText;
                item.highlight = highlight;
            }
        }

        // Any other code, or a code 0 or 3 channel without a matching tag, falls back to type 8
        // with the channel name as its id.
        if (null == item) {
            item = new CategoryItem();
            item.type = "8";
            item.id = channelData.name;
            item.highlight = highlight;
        }
        LoginHelper.openItem(context, item, json);
    }

    /** 打开点赞列表 */
    public static void openDynamicsLikeList(Context context, String timelineId) {
        Intent intent = new Intent(context, DynamicsLikeListActivity.class);
        // DynamicsLikeListActivity gets type 1 here and type 2 in openDynamicsLikeListAlt, with
        // the same timelineId key.
        intent.putExtra("type", 1);
        intent.putExtra("timelineId", timelineId);
        context.startActivity(intent);
    }

    public static void openDynamicsLikeListAlt(Context context, String timelineId) {
        Intent intent = new Intent(context, DynamicsLikeListActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("timelineId", timelineId);
        context.startActivity(intent);
    }

    /** 打开分类详情 */
    public static void openDynamicsCategoryDetail(Context context, String tagId, String tagName) {
        Intent intent = new Intent(context, DynamicsCategoryDetailActivity.class);
        // The tag id and name are sent as categoryId and categoryName, the same keys
        // openDynamicsCategoryHotList uses.
        intent.putExtra("categoryId", tagId);
        intent.putExtra("categoryName", tagName);
        context.startActivity(intent);
    }

    public static void openDynamicsCategoryHotList(Context context, String tagId, String tagName) {
        Intent intent = new Intent(context, DynamicsCategoryHotListActivity.class);
        intent.putExtra("categoryId", tagId);
        intent.putExtra("categoryName", tagName);
        context.startActivity(intent);
    }

    /** 打开话题详情 */
    public static void openTopicDetail(Context context, String topicId, String topicName) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        // The topic detail and topic hot list routes both use id and title as their keys.
        intent.putExtra("id", topicId);
        intent.putExtra("title", topicName);
        context.startActivity(intent);
    }

    /** 开播设置 */
    public static void openOnlineLiveSetting(Context context) {
        context.startActivity(new Intent(context, OnlineLiveSettingActivity.class));
        LoginHelper.applyTransition(context, true);
    }

    public static void openLocalRecord(Context context, int orientation) {
        // Before the screen opens, an event is logged through TCAgent with the orientation's name
        // from TCUtils as its one attribute; the activity itself gets the raw orientation int.
        Map map = new HashMap<>();
        map.put("", TCUtils.getOrientationName(orientation));
        com.tendcloud.tenddata.TCAgent.onEvent(context, "", null, map);
        Intent intent = new Intent(context, LocalRecordActivity.class);
        intent.putExtra("orientation", orientation);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 打开话题热门动态列表 */
    public static void openTopicHotDynamics(Context context, String topicId, String topicName) {
        Intent intent = new Intent(context, TopicHotDynamicsActivity.class);
        intent.putExtra("id", topicId);
        intent.putExtra("title", topicName);
        context.startActivity(intent);
    }

    public static void openTopicList(Context context, String columnId) {
        Intent intent = new Intent(context, TopicListActivity.class);
        // The column id is sent under categoryId.
        intent.putExtra("categoryId", columnId);
        context.startActivity(intent);
    }

    /** 打开分类列表 */
    public static void openDynamicsCategoryList(Context context) {
        Intent intent = new Intent(context, DynamicsCategoryListActivity.class);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    /** 打开筛选界面 */
    public static void openFilterLive(Context context, int type, String tagKey, String tagName) {
        Intent intent = new Intent(context, FilterLiveActivity.class);
        // tagKey goes out as targetKey and tagName as title, the same keys openVideoList uses.
        intent.putExtra("type", type);
        intent.putExtra("targetKey", tagKey);
        intent.putExtra("title", tagName);
        context.startActivity(intent);
    }

    /** 打开视频列表 */
    public static void openVideoList(Context context, String tagKey, String tagName, String tagsInfo) {
        Intent intent = new Intent(context, GameZoneVideoListActivity.class);
        intent.putExtra("targetKey", tagKey);
        intent.putExtra("title", tagName);
        // dataInfo is set only when tagsInfo is non-empty, so for null or empty input the list
        // receives no dataInfo extra.
        if (!StringUtils.isEmpty(tagsInfo)) {
            intent.putExtra("dataInfo", tagsInfo);
        }
        context.startActivity(intent);
    }

    public static void openPublicRoom(Context context){
        if(LoginHelper.checkLogin(context,null)){
            Intent intent = new Intent(context,PublicRoomActivity.class);
            // Role 1 carries a fresh CSRtcRoomInfo and no roomId, while the id-based openers below
            // send role 0 with a roomId.
            intent.putExtra("role",1);
            intent.putExtra("roomInfo",new CSRtcRoomInfo());
            context.startActivity(intent);
            LoginHelper.applyTransition(context, true);
            // Invite state is reset after the start only here and in openPublicRoomById; the
            // openers that carry a key leave it as it is.
            ChatManager.getInstance().resetInviteState();
        }
    }

    public static void openPublicRoomById(Context context,String roomId){
        if(LoginHelper.checkLogin(context,null)){
            Intent intent = new Intent(context,PublicRoomActivity.class);
            intent.putExtra("role",0);
            // The string id goes through StringUtils.parseRoomId first, and this route applies no
            // transition.
            intent.putExtra("roomId", StringUtils.parseRoomId(roomId));
            context.startActivity(intent);
            ChatManager.getInstance().resetInviteState();
        }
    }

    public static void openPublicRoomWithKey(Context context,String roomId,String key){
        if(LoginHelper.checkLogin(context,null)){
            Intent intent = new Intent(context,PublicRoomActivity.class);
            intent.putExtra("role",0);
            intent.putExtra("roomId", StringUtils.parseRoomId(roomId));
            // Adds key on top of what openPublicRoomById sends.
            intent.putExtra("key",key);
            context.startActivity(intent);
        }
    }

    public static void openPublicRoomWithKeyAndFlag(Context context,String roomId,String key){
        if(LoginHelper.checkLogin(context,null)){
            Intent intent = new Intent(context,PublicRoomActivity.class);
            intent.putExtra("role",0);
            intent.putExtra("roomId", StringUtils.parseRoomId(roomId));
            intent.putExtra("key", key);
            // Adds one more string extra, valued 1, over what openPublicRoomWithKey sends.
            intent.putExtra("", "1");
            context.startActivity(intent);
        }
    }

    public static void openGangupInvite(Context context, NavContent content) {
        Intent intent = new Intent(context, GangupInviteActivity.class);
        // The NavContent goes out as shareBody, with no login check and no transition.
        intent.putExtra("shareBody", content);
        context.startActivity(intent);
    }

    /** The team-up rooms by game (GangupRoomFilterActivity). */
    public static void openGangupFilter(Context context) {
        context.startActivity(new Intent(context, GangupRoomFilterActivity.class));
    }

    /** Finds a team-up room by its id or name to join it (GangupRoomSearchActivity). */
    public static void openGangupSearch(Context context) {
        context.startActivity(new Intent(context, GangupRoomSearchActivity.class));
    }

    public static void openUserAttention(Context context) {
        Intent intent = new Intent(context,UserAttentionActivity.class);
        context.startActivity(intent);
    }

    public static void openUserLogin(Context context, String strJsonReq, boolean canCancel){
        Intent intent;
        // With no context, the application context is used. An activity can be started from it
        // only in a new task, hence FLAG_ACTIVITY_NEW_TASK; applyTransition then also receives the
        // application context.
        if (context == null) {
            context = KasConfigManager.application;
            intent = new Intent(context, UserLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(context, UserLoginActivity.class);
        }
        intent.putExtra("json_str", strJsonReq);
        // canCancel is sent as canGoback, and the raw request JSON string as json_str.
        intent.putExtra("canGoback", canCancel);
        context.startActivity(intent);
        LoginHelper.applyTransition(context,true);
    }

    /** Joins a voice mic room from a link; ss and fromSource say where the link came from. */
    public static void openMicRoom(Context context, String roomId, String key, String ss, String fromSource) {
        if (LoginHelper.checkLogin(context, null)) {
            Intent intent = new Intent(context, PublicRoomActivity.class);
            intent.putExtra("role", 0);
            // Works like openPublicRoomWithKey, with ss and fromSource added under _ss and
            // _fromSource.
            intent.putExtra("roomId", StringUtils.parseRoomId(roomId));
            intent.putExtra("key", key);
            intent.putExtra("_ss", ss);
            intent.putExtra("_fromSource", fromSource);
            context.startActivity(intent);
        }
    }

    /** The find-password page, with the phone number typed so far. */
    public static void openFindPassword(Context context, String phone) {
        String url = ApiClient.getUrl(13);
        if (!StringUtils.isEmpty(phone)) {
            // Spaces are stripped before the phone is appended as a query parameter, so 12 34 56
            // becomes phone=123456. Uri.Builder encodes the value and uses & if the URL already
            // has a query; an empty phone leaves the URL unchanged.
            url = android.net.Uri.parse(url).buildUpon().appendQueryParameter("phone", phone.replace(" ", "")).build().toString();
        }
        openH5(context, url, context.getString(R.string.str_findpwd_title));
    }

    /** A post's detail page; showKeyboard opens it with the comment box focused. */
    public static void openTimelineDetail(Context context, TimeLine timeLine, JSONObject json, boolean showKeyboard) {
        if (timeLine != null) {
            // A null timeLine does nothing; otherwise only its mId is used.
            openDynamicsDetail(context, timeLine.mId, json, showKeyboard);
        }
    }

    /** The same page for a feed item of the home, topic and category lists. */
    public static void openDynamicsDetail(Context context, DynamicsItem item, JSONObject json, boolean showKeyboard) {
        if (item != null) {
            // A null item does nothing; otherwise only item.id is used.
            openDynamicsDetail(context, item.id, json, showKeyboard);
        }
    }

    /**
     * Both public overloads end here with a plain id string.
     */
    private static void openDynamicsDetail(Context context, String timelineId, JSONObject json, boolean showKeyboard) {
        Intent intent = new Intent(context, DynamicsDetailActivity.class);
        intent.putExtra("timelineid", timelineId);
        // A null json is sent as a null dataInfo, and showKeyboard is passed through unchanged.
        intent.putExtra("dataInfo", json == null ? null : json.toString());
        intent.putExtra("showKeyboard", showKeyboard);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** The follow tab's right button (a search icon). */
    public static void openRightButtonPage(Context context) {
        openSearch(context);
    }

    /** The video tab's title button (tab button type 1): the live categories. */
    public static void openTabButtonPage(Context context) {
        openGameCategory(context);
    }

    /** The follow tab's empty list and footer: browse lives by category to find streamers to follow. */
    public static void open(Context context, boolean fromFollow) {
        openGameCategory(context);
    }

    /** 主页头像：大图浏览 */
    public static void openPhotos(Context context, ArrayList<String> urls) {
        // The target is named by a string, not a class literal, so a renamed or removed activity
        // is only noticed at run time, when startActivity throws ActivityNotFoundException. The
        // same holds for openEditAvatars and openEditTags.
        Intent intent = new Intent().setClassName(context, "com.jalvebex.miroro.view.activity.ShowBigImageActivity");
        intent.putStringArrayListExtra("imgs", urls);
        context.startActivity(intent);
    }

    /** 自己的主页头像：编辑头像墙 */
    public static void openEditAvatars(Context context, ArrayList<com.jalvebex.miroro.constants.ImageInfo> avatars) {
        Intent intent = new Intent().setClassName(context, "com.jalvebex.miroro.view.activity.AvatarGalleryActivity");
        // The avatar list goes through the Serializable putExtra overload, while the URL and tag
        // lists use putStringArrayListExtra.
        intent.putExtra("avatarlist", avatars);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }

    /** 自己的主页标签：编辑标签 */
    public static void openEditTags(Context context, ArrayList<String> tags) {
        Intent intent = new Intent().setClassName(context, "com.jalvebex.miroro.view.activity.user.EditUserTagsActivity");
        intent.putStringArrayListExtra("tags", tags);
        context.startActivity(intent);
        LoginHelper.applyTransition(context, true);
    }
}
