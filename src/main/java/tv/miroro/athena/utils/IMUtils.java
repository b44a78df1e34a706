/*
 * Static helpers for the chat screens: local file names and paths for voice clips, icons and
 * titles for conversations, time and voice-length text, NavItem conversion to and from JSONObject,
 * and handling of server error codes and barrier messages with dialogs. The time formatters all
 * measure against local midnight today, then fall back to isSameWeek and getWeekdayName before
 * printing a plain date. Many methods read Utils.appContext or ChatManager.getBridge(), so those
 * must be ready before the methods run. getConversationTitle stores the title it derives on the
 * conversation and may request user info, whose callback fills in the title and avatar and posts
 * an IMMessageEvent.
 */
package tv.miroro.athena.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;


import io.reactivex.functions.Predicate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.toolkit.http.HttpHandler;
import tv.miroro.athena.ui.dialog.SingleButtonDialog;
import tv.miroro.athena.ui.dialog.VerifyPhoneDialog;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

/**
 * About: IMUtils
 */
public class IMUtils {
    /**
     * Log tag, used when updateImageMessageStatus finds no listener on the message.
     */
    private static final String TAG = "IMUtils";
    /**
     * Shared formatter for today's messages in formatMessageTime; it uses the default locale as it
     * stood when the class was loaded.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Shared formatter for older messages in formatMessageTime, giving for example 2023/04/07
     * style output (year/month/day with slashes).
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    /**
     * Builds a file name from the hash of the full URL, so the same URL always maps to the same
     * cached file. A relative path is first prefixed with a fixed static host, adding a slash only
     * when the path lacks one, so "a.m4a" and "/a.m4a" normalize to the same URL. Empty input
     * gives an empty name.
     */
    public static String getVoiceFileName(String vUrl) {
        String localName = "";
        if (!Utils.isEmpty(vUrl)) {
            if (!vUrl.startsWith("http")) {
                if (vUrl.startsWith(File.separator)) {
                    vUrl = "http://static.example" + vUrl;
                } else {
                    vUrl = "http://static.example/" + vUrl;
                }
            }
            localName = vUrl.hashCode() + ".m4a";
        }
        return localName;
    }

    /**
     * Returns the cache directory path plus the name from getVoiceFileName, or an empty string for
     * an empty URL. External storage is used only when it reports MEDIA_MOUNTED; otherwise the app
     * cache dir is used. The folder is created on demand, and the result of mkdirs is not checked.
     */
    static String getVoiceFilePath(Context context, String vUrl) {
        String localPath = "";
        if (!Utils.isEmpty(vUrl)) {
            File folder;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplecorp/exampleapp/im/voice");
            } else {
                folder = new File(context.getApplicationContext().getCacheDir() + "/examplecorp/exampleapp/im/voice");
            }

            if (!folder.exists()) {
                folder.mkdirs();
            }

            localPath = folder.getAbsolutePath();
            String localName = getVoiceFileName(vUrl);
            localPath = localPath + File.separator + localName;
        }
        return localPath;
    }

    /**
     * Picks the icon by the conversation's target id only, through getIconResByType.
     */
    public static int getConversationIcon(AbstractConversation conversation) {
        return getIconResByType(conversation.mTargetId);
    }

    /**
     * Fixed ids "100", "200", "300" and "stranger" map to their own drawables. Any other id,
     * including null, falls through to IMUiCommons.getPlaceholderColor(null).
     */
    public static int getIconResByType(String id) {
        int icon;
        if ("100".equals(id)) {
            // 系统
            icon = R.drawable.im_icon_miroro;
        } else if ("200".equals(id)) {
            // 腾讯
            icon = R.drawable.im_icon_tencent;
        } else if ("stranger".equals(id)) {
            // 陌生人
            icon = R.drawable.im_icon_stranger;
        } else if ("300".equals(id)) {
            // 游戏通知
            icon = R.drawable.im_icon_game;
        } else {
            // The value here comes from a different source than the drawable ids above, so callers
            // receive a resource or color value depending on the id.
            icon = IMUiCommons.getPlaceholderColor(null);
        }
        return icon;
    }

    /**
     * Fills mTitle only when it is empty: fixed ids get string resources, and other ids take the
     * name of the contact from ChatSessionManager. The result is kept on the conversation, so
     * later calls skip this lookup.
     */
    public static String getConversationTitle(AbstractConversation conversation) {
        if (Utils.isEmpty(conversation.mTitle)) {
            if ("100".equals(conversation.mTargetId)) {
                // 系统
                conversation.mTitle = Utils.appContext.getString(R.string.im_athena_system_name);
            } else if ("200".equals(conversation.mTargetId)) {
                // 腾讯
                conversation.mTitle = Utils.appContext.getString(R.string.im_tencent_title);
            } else if ("stranger".equals(conversation.mTargetId)) {
                // 陌生人
                conversation.mTitle = Utils.appContext.getString(R.string.im_conversation_stranger_title);
            } else if ("300".equals(conversation.mTargetId)) {
                // 游戏通知
                conversation.mTitle = Utils.appContext.getString(R.string.im_game_title);
            } else {
                // 私聊
                KasImContact contact = ChatSessionManager.getInstance().getContact(conversation.mTargetId);
                final String name = contact.mName;
                conversation.mTitle = name;
            }
        }
        // Still empty and not a system id means the name is unknown, so the server is asked for
        // the user. The method does not wait for the reply and returns whatever mTitle holds at
        // this point, possibly empty.
        if (Utils.isEmpty(conversation.mTitle) && !ChatSessionManager.isSystemId(conversation.mTargetId)) {
            // 最多请求3次用户信息
            if (conversation.mFetchCount >= 3) {
                return conversation.mTitle;
            }
            // mFetchCount persists on the conversation and caps requests at three. For example,
            // the fourth empty-title call returns at the check above without sending anything.
            conversation.mFetchCount++;
            ChatManager.getInstance().getLatestUserInfo(conversation.mTargetId, new HttpHandler<ImUser>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(ImUser imUser) {
                    if (imUser != null) {
                        conversation.mTitle = imUser.getNickname();
                        conversation.mAvatar = imUser.getAvatar();
                        // Event type 6 with no payload is posted after title and avatar are
                        // updated, so subscribers can redraw with the new values.
                        RxBusHelper.post(new IMMessageEvent(6, null));
                    }
                }

                @Override
                public void onFailure(int errCode, String msg) {

                }
            });
        }

        return conversation.mTitle;
    }

    /**
     * Composite conversations pass true to getLastMessage and others pass false. Only the system
     * conversation "100" gets a default text when its last message is empty.
     */
    public static String getLastMessageText(AbstractConversation conversation) {
        String lastMsg;
        if (conversation instanceof ConversationComposite) {
            lastMsg = conversation.getLastMessage(true);
        } else {
            lastMsg = conversation.getLastMessage(false);
            if (Utils.isEmpty(lastMsg)) {
                if ("100".equals(conversation.mTargetId)) {
                    // 系统
                    lastMsg = Utils.appContext.getString(R.string.im_converation_system_last);
                }
            }
        }
        return lastMsg;
    }

    /**
     * Matches the sender uid, as a string, against the id of the contact in the open chat. On a
     * match, the open contact's nickname and avatar are refreshed from the message as a side
     * effect. A null current contact gives false.
     */
    public static boolean isCurrentSessionMessage(ImUserChatMessage message) {
        boolean result = false;
        KasImContact contact = ChatSessionManager.getInstance().getCurrentContact();
        if (contact != null &&
                String.valueOf(message.getUser().getUid()).equals(contact.mId)) {
            // 若当前正在跟该好友聊天, 则更新其昵称和头像
            result = true;
            ChatSessionManager.getInstance().updateCurrentContact(message.getUser().getNickname(),
                    message.getUser().getAvatar());
        }
        return result;
    }

    /**
     * Zero, negative and one second all give the fixed one-second text. 2 to 59 seconds use the
     * seconds-only string. Up to 3 * 1200 = 3600 seconds, 75 gives minute 1 and second 15. From
     * 3600 on, 3725 gives 1 hour, 2 minutes and 5 seconds.
     */
    public static String formatVoiceLength(Context context, int second) {
        String result;
        if (second <= 1) {
            result = "1\u2033";
        } else if (second > 1 && second < 60) {
            result = context.getString(R.string.im_voice_length01, second);
        } else if (second >= 60 && second < 3 * 1200) {
            int minute = second / 60;
            int sec = second % 60;
            result = context.getString(R.string.im_voice_length02, minute, sec);
        } else {
            int hour = second / 3600;
            int minute = (second % 3600) / 60;
            int sec = (second % 3600) % 60;
            result = context.getString(R.string.im_voice_length03, hour, minute, sec);
        }
        return result;
    }

    /**
     * 格式化消息列表页左侧时间
     *
     * @param timeInMillis
     * @return 今天显示时:分; 昨天显示"昨天"; 本周内显示星期几; 其余显示yyyy/MM/dd
     */
    public static String formatMessageTime(long timeInMillis) {
        // Zero or negative times give an empty string.
        String result;
        if (timeInMillis <= 0) {
            result = "";
        } else {
            Calendar calendar = Calendar.getInstance();
            // Clearing the time fields of "now" gives local midnight today, the start of the today
            // bucket.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date midnight = calendar.getTime();
            // Subtracting 86,400,000 ms gives midnight yesterday, so yesterday spans [yesterday,
            // midnight). A day of a DST change is not exactly that long.
            Date yesterday = new Date(midnight.getTime() - 24 * 60 * 60 * 1000);
            Date msgDate = new Date(timeInMillis);

            // Order matters: today (HH:mm), then yesterday, then same calendar week (weekday
            // name), then yyyy/MM/dd. A message at 23:50 two days ago in the current week shows
            // its weekday.
            if (!msgDate.before(midnight)) {
                result = timeFormat.format(msgDate);
            } else if (!msgDate.before(yesterday)) {
                result = Utils.appContext.getResources().getString(R.string.im_time_yesterday);
            } else if (isSameWeek(msgDate, new Date())) {
                result = getWeekdayName(msgDate);
            } else {
                result = dateFormat.format(msgDate);
            }
        }
        return result;
    }

    /**
     * @param timeInMillis
     * @param withTimeOfDay 为true时今天的时间显示为时段+12小时制时间, 否则在日期后追加时:分
     */
    public static String formatConversationTime(long timeInMillis, boolean withTimeOfDay) {
        // Unlike formatMessageTime, there is no guard for non-positive times, and there is an
        // extra bucket for the day before yesterday.
        String result;
        Date conversationTime = new Date(timeInMillis);
        Date todayTime = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date midnight = calendar.getTime();
        Date yesterday = new Date(midnight.getTime() - 24 * 60 * 60 * 1000);
        Date theDayBeforeYesterday = new Date(yesterday.getTime() - 24 * 60 * 60 * 1000);

        if (!conversationTime.before(midnight)) {
            result = Utils.appContext.getResources().getString(R.string.im_time_today);
        } else if (!conversationTime.before(yesterday)) {
            result = Utils.appContext.getResources().getString(R.string.im_time_yesterday);
        } else if (!conversationTime.before(theDayBeforeYesterday)) {
            result = Utils.appContext.getResources().getString(R.string.im_time_thedaybeforeyesterday);
        } else if (isSameWeek(conversationTime, todayTime)) {
            result = getWeekdayName(conversationTime);
        } else {
            // A fresh formatter gives dashes here (yyyy-MM-dd), unlike the slash form in
            // dateFormat.
            SimpleDateFormat formatter001 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            result = formatter001.format(conversationTime);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String timeInDay = formatter.format(conversationTime);
        // With withTimeOfDay, only today's label is replaced by period plus 12-hour time, and
        // other days keep just the day label. Without it, every label gets " HH:mm" appended, so
        // yesterday at 14:05 becomes the yesterday text followed by " 14:05".
        if (withTimeOfDay) {
            if (!conversationTime.before(midnight)) {
                result = formatTimeOfDay(conversationTime);
            }
        } else {
            result = result + " " + timeInDay;
        }

        return result;
    }

    /**
     * Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes this
     * Sunday-first array from 0 to 6.
     */
    private static String getWeekdayName(Date date) {
        Context appContext = Utils.appContext;

        String[] weekdays = new String[]{appContext.getString(R.string.im_time_sunday),
                appContext.getString(R.string.im_time_monday),
                appContext.getString(R.string.im_time_tuesday),
                appContext.getString(R.string.im_time_wednesday),
                appContext.getString(R.string.im_time_thursday),
                appContext.getString(R.string.im_time_friday),
                appContext.getString(R.string.im_time_saturday)};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekdays[weekday];
    }

    /**
     * Dates in the same year match on WEEK_OF_YEAR. Across a year boundary, the check runs only
     * when the earlier date is in December. Calendar can report week 1 for late-December days
     * whose week runs into January, so such a day and an early-January day of the same week
     * compare equal. A gap of two or more years is always false.
     */
    private static boolean isSameWeek(Date date1, Date date2) {
        boolean result = false;

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);

        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);

        int yearDifference = year1 - year2;
        if (0 == yearDifference) {
            int weekNumber1 = calendar1.get(Calendar.WEEK_OF_YEAR);
            int weekNumber2 = calendar2.get(Calendar.WEEK_OF_YEAR);
            result = weekNumber1 == weekNumber2;
        } else if (1 == yearDifference && Calendar.DECEMBER == calendar2.get(Calendar.MONTH)) {
            // date1代表的年份比date2大1，且date2的月份为12月
            int weekNumber1 = calendar1.get(Calendar.WEEK_OF_YEAR);
            int weekNumber2 = calendar2.get(Calendar.WEEK_OF_YEAR);
            result = weekNumber1 == weekNumber2;
        } else if (-1 == yearDifference && Calendar.DECEMBER == calendar1.get(Calendar.MONTH)) {
            // date1代表的年份比date2小1，且date1的月份为12月
            int weekNumber1 = calendar1.get(Calendar.WEEK_OF_YEAR);
            int weekNumber2 = calendar2.get(Calendar.WEEK_OF_YEAR);
            result = weekNumber1 == weekNumber2;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Picks a period label from the 24-hour hour and appends a 12-hour time.
     */
    private static String formatTimeOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String result;

        // KK:mm / hh:mm → 12小时制
        SimpleDateFormat hourFormatter = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat dhourFormatter = new SimpleDateFormat("hh:mm", Locale.getDefault());

        // Buckets are [0,5), [5,12), [12,18) and [18,24). HOUR_OF_DAY is 0 to 23, so one of the
        // four always matches for a real date.
        int hourInDay = calendar.get(Calendar.HOUR_OF_DAY);
        if (0 <= hourInDay && hourInDay < 5) {
            // 凌晨
            result = Utils.appContext.getString(R.string.im_time_daybreak) + hourFormatter.format(date);
        } else if (5 <= hourInDay && hourInDay < 12) {
            // 早上
            result = Utils.appContext.getString(R.string.im_time_morning) + hourFormatter.format(date);
        } else if (12 <= hourInDay && hourInDay < 18) {
            // 下午
            result = Utils.appContext.getString(R.string.im_time_afternoon) + dhourFormatter.format(date);
        } else if (18 <= hourInDay && hourInDay < 24) {
            // 晚上
            result = Utils.appContext.getString(R.string.im_time_evening) + dhourFormatter.format(date);
        } else {
            result = "";
        }

        return result;
    }

    /**
     * The millisecond difference is cut to whole seconds by integer division, so 299,999 ms counts
     * as 299 s (true) and 300,000 ms as 300 s (false). A message time later than currentTime gives
     * a negative duration and false.
     */
    public static boolean isWithinFiveMinutes(long messageTime, long currentTime) {
        long duration = (currentTime - messageTime) / 1000;
        return duration >= 0 && duration < 5 * 60;
    }

    /**
     * Stores a boolean as 1 or 0. intToBool accepts any non-zero value as true.
     */
    public static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    public static boolean intToBool(int i) {
        return i != 0;
    }

    /**
     * Writes every NavItem field under a fixed key. These keys must stay in step with
     * jsonToNavItem, or round-tripped items lose values. Only liveType is copied from the meta
     * object, nested under "meta". Any JSONException from put is passed to the caller.
     */
    public static JSONObject navItemToJson(@NonNull NavItem navItem) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", navItem.getType());
        object.put("name", navItem.getName());
        object.put("roomId", navItem.getRoomId());
        object.put("cover", navItem.getCover());
        object.put("desc", navItem.getDesc());
        object.put("targetKey", navItem.getTargetKey());
        object.put("metaTargetKey", navItem.getMetaTargetKey());
        object.put("style", navItem.getStyle());
        object.put("onlineCount", navItem.getOnlineCount());
        object.put("creator", navItem.getCreator());
        object.put("gender", navItem.getGender());
        object.put("avatar", navItem.getAvatar());
        object.put("gameName", navItem.getGameName());
        object.put("ss", navItem.getSs());
        object.put("fromSource", navItem.getFromSource());
        object.put("creatorAvatar", navItem.getCreatorAvatar());
        object.put("creatorNickname", navItem.getCreatorNickname());
        object.put("mc", navItem.getMc());
        object.put("micSignature", navItem.getMicSignature());
        object.put("micGameId", navItem.getMicGameId());
        object.put("gameModelIcon", navItem.getGameModelIcon());

        NavItem.Meta meta = navItem.getMeta();
        JSONObject metaObj = new JSONObject();
        metaObj.put("liveType", meta.getLiveType());
        object.put("meta", metaObj);
        return object;
    }

    /**
     * Reverse of navItemToJson; a null object gives null. Missing keys get defaults: type -1,
     * style 1, roomId and onlineCount 0, strings empty. Meta liveType is set on the item's own
     * meta object, and only when a "meta" object is present.
     */
    public static NavItem jsonToNavItem(JSONObject object) {
        NavItem navItem = null;
        if (object != null) {
            navItem = new NavItem();
            navItem.setType(object.optInt("type", -1));
            navItem.setName(object.optString("name", ""));
            navItem.setRoomId(object.optInt("roomId", 0));
            navItem.setCover(object.optString("cover", ""));
            navItem.setDesc(object.optString("desc", ""));
            navItem.setTargetKey(object.optString("targetKey", ""));
            navItem.setMetaTargetKey(object.optString("metaTargetKey", ""));
            navItem.setStyle(object.optInt("style", 1));
            navItem.setOnlineCount(object.optInt("onlineCount", 0));
            navItem.setCreator(object.optString("creator", ""));
            navItem.setGender(object.optString("gender", ""));
            navItem.setAvatar(object.optString("avatar", ""));
            navItem.setGameName(object.optString("gameName", ""));
            navItem.setSs(object.optString("ss", ""));
            navItem.setFromSource(object.optString("fromSource", ""));
            navItem.setCreatorAvatar(object.optString("creatorAvatar", ""));
            navItem.setCreatorNickname(object.optString("creatorNickname", ""));
            navItem.setMc(object.optString("mc", ""));
            navItem.setMicSignature(object.optString("micSignature", ""));
            navItem.setMicGameId(object.optString("micGameId", ""));
            navItem.setGameModelIcon(object.optString("gameModelIcon", ""));

            JSONObject metaObj = object.optJSONObject("meta");
            if (metaObj != null) {
                NavItem.Meta meta = navItem.getMeta();
                meta.setLiveType(metaObj.optString("liveType"));
            }
        }
        return navItem;
    }

    //{"key":"value","key1":"value1"}
    public static String toJsonString(Object... tagObjs) {
        // Yields null, not a string, when toJsonObject rejects an odd argument count.
        JSONObject object = toJsonObject(tagObjs);
        return object != null ? object.toString() : null;
    }

    /**
     * Arguments alternate key and value, for example ("a", 1, "b", true) gives
     * {"a":"1","b":"true"}. Every value goes through String.valueOf, so numbers, booleans and null
     * become strings. A repeated key keeps the later value. An odd count returns null, and no
     * arguments give an empty object.
     */
    public static JSONObject toJsonObject(Object... tagObjs) {
        JSONObject obj = null;
        int param = tagObjs.length;
        if (param % 2 == 0) {
            obj = new JSONObject();

            for (int i = 0; i < param; i += 2) {
                String key = String.valueOf(tagObjs[i]);
                String value = String.valueOf(tagObjs[i + 1]);
                try {
                    obj.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    // 发送图片消息成功之后, 更新MessageBody
    public static void updateImageMessageStatus(KasImMessage message,
                                                ImUserImageChatMessage serverMessage, int position) {
        // Only image messages are updated; other body types and null arguments leave the message
        // untouched.
        if (message == null || serverMessage == null) {
            return;
        }
        if (message.mMessageBody instanceof ImageMessageBody) {
            message.misNew = false;
            message.mMsgId = serverMessage.getId();
            // A created time of 0 from the server falls back to the device clock, so the message
            // never keeps a zero time.
            if (serverMessage.getCreatedTime() != 0) {
                message.mTime = serverMessage.getCreatedTime();
            } else {
                message.mTime = System.currentTimeMillis();
            }

            ImageMessageBody messageBody = (ImageMessageBody) message.mMessageBody;
            messageBody.mOriginUrl = serverMessage.getPicture();
            messageBody.mNormalUrl = serverMessage.getNormal();
            messageBody.mThumbnailUrl = serverMessage.getThumbnail();
            messageBody.mWidth = serverMessage.getWidth();
            messageBody.mHeight = serverMessage.getHeight();
            // State 2 is written once the server URLs and size are copied in. Clearing mLocalId
            // afterwards keeps the message from matching later lookups by local id.
            messageBody.mState = 2;
            //  图片上传成功，清空本地id
            message.mLocalId = "";

            // A message with a listener is refreshed directly; otherwise event type 5 with the
            // list position is posted so the list can redraw that row.
            IMMessageListener listener = message.getListener();
            if (listener != null) {
                listener.onUpdate();
            } else {
                KasLog.e(TAG, "updateUserImageMsgStatus: listener is null");
                RxBusHelper.post(new IMMessageEvent(5, position));
            }
        }
    }

    /**
     * The id is the hash of uid, prefix, current millis and suffix, so it can be negative. Calls
     * with the same arguments in the same millisecond give the same id.
     */
    public static int generateLocalId(String tencentUid, String prefix, String suffix) {
        String tmpLocalId = tencentUid + "_" + prefix + "_" + System.currentTimeMillis() + suffix;
        return tmpLocalId.hashCode();
    }

    /**
     * Returns true when the code is one it knows (401, 1801, 9021, 1101), telling the caller not
     * to handle it again, and false for any other code. 9021 goes to the bridge's account
     * handling. 1101 shows a one-button dialog titled with errorMsg, or with a default title when
     * errorMsg is empty.
     */
    public static boolean handleErrorCode(Context context, int errorCode, String errorMsg) {
        boolean result = true;
        if (errorCode == 401 || errorCode == 1801) {
            // 视为已处理, 不做额外操作
        } else if (errorCode == 9021) {
            ChatManager.getBridge().handleAccountError(context, true);
        } else if (errorCode == 1101) {
            final String title = Utils.isEmpty(errorMsg) ? context.getString(R.string.im_tencent_auth_expired_title) : errorMsg;
            SingleButtonDialog dialog = SingleButtonDialog.newInstance(title,
                    context.getString(R.string.im_tencent_auth_expired_content), context.getString(R.string.im_tencent_auth_expired_confirm));
            // The context is cast to FragmentActivity. Any exception, such as a wrong context type
            // or a show after state is saved, is dropped, so the code still counts as handled.
            try {
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                        "SingleButtonDialog");
            } catch (Exception e) {
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Reacts only to code 1801. The phone dialog needs a FragmentActivity, so with any other
     * current activity, or none, the message content is shown as a toast.
     */
    public static void handleBarrierMessage(ImChatBarrierMessage msg) {
        if (msg.getCode() == 1801) {
            // 需要验证手机号
            Activity activity = ChatManager.getBridge().getCurrentActivity();
            if (activity instanceof FragmentActivity) {
                showVerifyPhoneDialog((FragmentActivity) activity);
            } else {
                T.show(Utils.appContext, msg.getContent());
            }
        }
    }

    /**
     * 显示验证手机号提示框
     *
     * @param activity
     */
    public static void showVerifyPhoneDialog(final FragmentActivity activity) {
        // Skipped for a missing or finishing activity. It is also skipped while
        // VerifyPhoneDialog.showingCount is above zero, so a dialog that is already open is not
        // shown twice.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (VerifyPhoneDialog.showingCount > 0) {
            return;
        }
        VerifyPhoneDialog.newInstance(true, (Predicate) null).show(activity.getSupportFragmentManager(), "verifyphonedialog");
    }

    /**
     * 显示验证手机号提示框, judgeAllow为true时若用户已关闭过则不再显示
     *
     * @param activity
     */
    public static void showVerifyPhoneDialogIfAllowed(final FragmentActivity activity, boolean judgeAllow) {
        // Same guards as showVerifyPhoneDialog. With judgeAllow, it also returns early once
        // VerifyPhoneDialog.userDismissed is set.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (judgeAllow && VerifyPhoneDialog.userDismissed) {
            return;
        }
        if (VerifyPhoneDialog.showingCount > 0) {
            return;
        }
        VerifyPhoneDialog.newInstance(true, (Predicate) null).show(activity.getSupportFragmentManager(), "verifyphonedialog");
    }


    /***
     * 判断是不是系统小助手
     * @param navItem
     * @return
     */
    public static boolean isSystemNavItem(NavItem navItem) {
        //会话为空  或 小助手
        return (navItem == null) || (navItem.getType() >= 100 && navItem.getType() <= 115);
    }

    /**
     * 30000ms
     */
    public static boolean isWithinThirtySeconds(KasImMessage message) {
        // A null message gives false. Otherwise the age is taken from the bridge clock, not the
        // system clock, and the limit is inclusive, so exactly 30,000 ms counts. A negative age,
        // with the message time after the bridge time, also gives true.
        long messageTime;
        if (message == null) {
            return false;
        } else {
            messageTime = message.mTime;
        }

        long duration = ChatManager.getBridge().getCurrentTime() - messageTime;
        return duration <= TimeUnit.SECONDS.toMillis(30);
    }

    /**
     * 60000ms
     */
    public static boolean isWithinOneMinute(KasImMessage message) {
        // Same rules as isWithinThirtySeconds with a limit of 60,000 ms, inclusive. A null message
        // gives false and a negative age gives true.
        long messageTime;
        if (message == null) {
            return false;
        } else {
            messageTime = message.mTime;
        }

        long duration = ChatManager.getBridge().getCurrentTime() - messageTime;
        return duration <= TimeUnit.SECONDS.toMillis(60);
    }
}
