/*
 * Static helpers for the IM screens. They build cache file names and paths for voice messages,
 * pick icons, titles and summaries for conversations, and turn durations and timestamps into
 * display text. They also convert NavItem to and from JSON, finish a sent image message, and react
 * to server error codes with a login or a dialog. Most helpers read the app context through
 * Utils.getContext and the ChatSessionCore singleton. Some mutate the objects passed in, or post
 * IMMessageEvent objects on RxBusHelper, instead of returning results. The two SimpleDateFormat
 * constants are static and shared by every caller of formatConversationTime.
 */
package tv.miroro.im.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import io.reactivex.functions.Predicate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.ui.dialog.SingleButtonDialog;
import tv.miroro.athena.ui.dialog.VerifyPhoneDialog;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

/**
 * IM 工具类
 */
public class IMUtils {

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm",
            Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd",
            Locale.getDefault());

    /**
     * 拿到语音文件的名字
     * <p/>
     * voiceUrl有可能是服务器返回的key（带文件夹的），也有可能是服务器返回的url
     */
    public static String getVoiceFileName(String voiceUrl) {
        if (Utils.isEmpty(voiceUrl)) {
            return "";
        }

        // A relative key is prefixed with a fixed domain so that a key and the full URL of the
        // same file hash to the same name. For example, "a/b" and "/a/b" both become the domain
        // followed by "/a/b". Any value starting with "http" is used unchanged.
        final String staticDomain = "http://static.example";
        if (!voiceUrl.startsWith("http")) {
            if (voiceUrl.startsWith(File.separator)) {
                voiceUrl = staticDomain + voiceUrl;
            } else {
                voiceUrl = staticDomain + "/" + voiceUrl;
            }
        }

        // The name is the URL's String.hashCode, which can be negative, so a name such as
        // "-12345.m4a" is possible.
        String fileName = voiceUrl.hashCode() + ".m4a";

        return fileName;
    }

    /**
     * 拿到语音的缓存路径
     */
    public static String getVoiceFilePath(Context context, String voiceUrl) {
        if (Utils.isEmpty(voiceUrl)) {
            return "";
        }

        File dir;
        // Uses shared external storage when it is mounted, else the app's private cache directory,
        // so the same voiceUrl maps to different paths in the two cases.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/example/app/im/voice");
        } else {
            dir = new File(context.getApplicationContext().getCacheDir() + "/example/app/im/voice");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String path = dir.getAbsolutePath();
        String filename = getVoiceFileName(voiceUrl);
        String filePath = path + File.separator + filename;
        return filePath;
    }

    /**
     * The icon is chosen by sessionId alone, through getIconResById.
     */
    public static int getConversationIconRes(AbstractConversation conversation) {
        return getIconResById(conversation.sessionId);
    }


    /**
     * The four fixed session ids get bundled icons. Any other id, null included, gets the default
     * avatar from Res.getDefaultAvatar called with a null argument.
     */
    public static int getIconResById(String id) {
        int iconRes = 0;
        if ("100".equals(id)) {
            iconRes = R.drawable.im_icon_miroro;
        } else if ("200".equals(id)) {
            iconRes = R.drawable.im_icon_tencent;
        } else if ("stranger".equals(id)) {
            iconRes = R.drawable.im_icon_stranger;
        } else if ("playSystemConversation".equals(id)) {
            iconRes = R.drawable.im_icon_play;
        } else {
            iconRes = Res.getDefaultAvatar((String) null);
        }

        return iconRes;
    }

    /**
     * 会话标题
     *
     * @param conversation 会话
     * @return 会话标题
     */
    public static String getConversationTitle(final AbstractConversation conversation, final boolean notifyRefresh) {
        // Writes the title into conversation.senderName and returns it. The four fixed sessions
        // always get a localized name, overwriting whatever was there. Other sessions keep a
        // non-empty senderName, or else take the contact name from
        // ChatSessionCore.getOrCreateContact.
        if ("100".equals(conversation.sessionId)) {
            // 和小助手的会话
            conversation.senderName = Utils.getContext().getString(R.string.im_athena_system_name);

        } else if ("200".equals(conversation.sessionId)) {
            // 和小管家的会话
            conversation.senderName = Utils.getContext().getString(R.string.im_tencent_title);

        } else if ("stranger".equals(conversation.sessionId)) {
            // 和陌生人的会话
            conversation.senderName = Utils.getContext().getString(R.string.im_conversation_stranger_title);

        } else if ("playSystemConversation".equals(conversation.sessionId)) {
            // 提醒会话
            conversation.senderName = Utils.getContext().getString(R.string.im_play_title);

        } else if (Utils.isEmpty(conversation.senderName)) {
            conversation.senderName = ChatSessionCore.getInstance().getOrCreateContact(conversation.sessionId).mName;
        }

        // If the name is still empty for a non-special session, an async user lookup starts while
        // tag is below 3, and each such call increments tag. The method does not wait, so this
        // call still returns the empty name; the fetched name is seen only by later calls.
        if (Utils.isEmpty(conversation.senderName)
                && !ChatSessionCore.isSpecialConversation(conversation.sessionId)) {
            // 会话标题为空，则继续获取
            if (conversation.tag < 3) {
                conversation.tag++;
                ImApi.getUserInfo(conversation.sessionId, new Callback<ImUser>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ImUser imUser) {
                        if (imUser != null) {
                            conversation.senderName = imUser.getNickname();
                            conversation.displayName = imUser.getAvatar();
                            // The posted event asks listeners to refresh: notifyRefresh picks
                            // event code 13, otherwise code 6 is posted.
                            RxBusHelper.post(notifyRefresh ? new IMMessageEvent(13, null) : new IMMessageEvent(6, null));
                        }
                    }

                    // Failures are ignored; a later call can retry until tag reaches 3.
                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {

                    }
                });
            }
        }
        return conversation.senderName;
    }

    public static String getDefaultConversationTitle(final AbstractConversation conversation) {
        return getConversationTitle(conversation, false);
    }

    /**
     * 获取最新一条消息简介
     *
     * @param conversation 会话
     * @return 最新一条消息简介
     */
    public static String getConversationLastMessage(AbstractConversation conversation) {
        String text;
        // ConversationComposite summaries are requested with true, all other conversations with
        // false.
        if (conversation instanceof ConversationComposite) {
            text = conversation.getSummary(true);
        } else {
            text = conversation.getSummary(false);
            // Only sessions "100" and "playSystemConversation" have a fallback text; any other
            // session returns its empty or null summary as is.
            if (Utils.isEmpty(text)) {
                if ("100".equals(conversation.sessionId)) {
                    text = Utils.getContext().getString(R.string.im_converation_system_last);

                } else if ("playSystemConversation".equals(conversation.sessionId)) {
                    text = Utils.getContext().getString(R.string.im_converation_play_last);
                }
            }
        }
        return text;
    }

    /**
     * 判断是否是自己
     */
    public static boolean syncSelfWithMessage(final ImUserChatMessage message) {
        boolean result = false;
        // Without a self contact the result is false and nothing is updated. Otherwise the
        // sender's uid, as a string, is compared with mId, and on a match the self nickname and
        // avatar are overwritten from the message.
        KasImContact contact = ChatSessionCore.getInstance().getSelfContact();
        if (contact != null) {
            String myId = String.valueOf(message.getUser().getUid());
            if (myId.equals(contact.mId)) {
                result = true;
                // 修改自己的昵称、头像
                ChatSessionCore.getInstance().updateSelfInfo(message.getUser().getNickname(), message.getUser().getAvatar());
            }
        }
        return result;
    }

    /**
     * 若ImUser是自己， 则用ImUser的昵称与头像更新自己的信息。
     */
    public static boolean syncContactWithUser(ImUser user) {
        boolean result = false;
        // Same matching as syncSelfWithMessage, but it takes an ImUser directly instead of a
        // message's user.
        KasImContact contact = ChatSessionCore.getInstance().getSelfContact();
        if (contact != null) {
            String myId = String.valueOf(user.getUid());
            if (myId.equals(contact.mId)) {
                result = true;
                // 修改自己的昵称、头像
                ChatSessionCore.getInstance().updateSelfInfo(user.getNickname(), user.getAvatar());
            }
        }
        return result;
    }

    /**
     * 拿到语音的时间长度
     *
     * @param length 单位为秒
     */
    public static String getVoiceLengthText(Context context, int length) {
        String lengthText = "";
        // Zero and negative lengths are also shown as one second. Lengths from 2 to 59 are
        // formatted as seconds. 125 gives minute 2, second 5 in the second format, and 3725 gives
        // hour 1, minute 2, second 5 in the third.
        if (length <= 1) {
            lengthText = "1″";
        } else if (1 < length && length < 60) {
            lengthText = context.getString(R.string.im_voice_length01, length);
        } else if (60 <= length && length < 3600) {
            int minute = length / 60;
            int second = length % 60;
            lengthText = context.getString(R.string.im_voice_length02, minute, second);
        } else {
            int hour = length / (60 * 60);
            int minute = (length % (60 * 60)) / 60;
            int second = (length % (60 * 60)) % 60;
            lengthText = context.getString(R.string.im_voice_length03, hour, minute, second);
        }

        return lengthText;
    }

    public static String formatConversationTime(long timestamp) {
        // Non-positive timestamps give an empty string.
        if (timestamp <= 0) {
            return "";
        }
        // Finds midnight of today in the default time zone; yesterday is taken as exactly 24 hours
        // earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date todayDate = calendar.getTime();
        Date yesterdayDate = new Date(todayDate.getTime() - 24 * 60 * 60 * 1000);

        Date targetDate = new Date(timestamp);
        // Checked in order. From today's midnight on, future times included, the result is HH:mm.
        // From yesterday's midnight on, it is the yesterday text. Within the current week it is
        // the weekday name, and anything older is yyyy/MM/dd.
        if (!targetDate.before(todayDate)) {
            return TIME_FORMAT.format(targetDate);
        } else if (!targetDate.before(yesterdayDate)) {
            return Utils.getContext().getResources().getString(R.string.im_time_yesterday);
        } else if (!isSameWeek(targetDate, new Date())) {
            return DATE_FORMAT.format(targetDate);
        } else {
            return getWeekdayName(targetDate);
        }
    }

    /**
     * 格式化消息时间
     *
     * @param timestamp 时间戳
     * @param trimDate  是否只显示时间部分
     * @return 格式化后的时间
     */
    public static String formatMessageTime(long timestamp, boolean trimDate) {

        Date targetDate = new Date(timestamp);
        Date currentDate = new Date();

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date todayDate = cal.getTime();
        Date yesterdayDate = new Date(todayDate.getTime() - 24 * 60 * 60 * 1000);
        Date beforeYesterdayDate = new Date(yesterdayDate.getTime() - 24 * 60 * 60 * 1000);

        Context context = Utils.getContext();

        String dateName;
        // The date label is chosen in order: today, yesterday, the day before yesterday, the
        // weekday name when in the current week, else yyyy-MM-dd. Unlike formatConversationTime,
        // this has a label for the day before yesterday and does not reject non-positive
        // timestamps.
        if (!targetDate.before(todayDate)) {
            dateName = context.getResources().getString(R.string.im_time_today);
        } else if (!targetDate.before(yesterdayDate)) {
            dateName = context.getResources().getString(R.string.im_time_yesterday);
        } else if (!targetDate.before(beforeYesterdayDate)) {
            dateName = context.getResources().getString(R.string.im_time_thedaybeforeyesterday);
        } else if (isSameWeek(targetDate, currentDate)) {
            dateName = getWeekdayName(targetDate);
        } else {
            dateName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(targetDate);
        }

        String timeName = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(targetDate);

        String uiTime;
        // With trimDate, a message from today shows only the time of day with its period word, and
        // an older message only its date label. Without trimDate the label and HH:mm are joined: a
        // message from yesterday at 09:30 gives the yesterday text, a space and "09:30".
        if (trimDate) {
            if (!targetDate.before(todayDate)) {
                uiTime = getTimeOfDayText(targetDate);
            } else {
                uiTime = dateName;
            }
        } else {
            uiTime = dateName + " " + timeName;
        }

        return uiTime;
    }

    // 获取时间的星期
    private static String getWeekdayName(Date date) {
        Context context = Utils.getContext();
        String[] weekdays = new String[]{
                context.getString(R.string.im_time_sunday),
                context.getString(R.string.im_time_monday),
                context.getString(R.string.im_time_tuesday),
                context.getString(R.string.im_time_wednesday),
                context.getString(R.string.im_time_thursday),
                context.getString(R.string.im_time_friday),
                context.getString(R.string.im_time_saturday),
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the array order once one
        // is subtracted.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return weekdays[dayOfWeek - 1];
    }

    // 两个时间, 是否是同一周
    private static boolean isSameWeek(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Weeks are compared by WEEK_OF_YEAR, using the default locale's first day and week rules.
        // Within one year, equal numbers mean the same week. Across a one-year boundary they are
        // compared only when the earlier date is in December, so 30 December and 2 January that
        // both carry week 1 count as the same week. Any other year gap gives false.
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (0 == subYear) {
            return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
        } else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
            // 如果12月的最后一周横跨来年第一周的话则最后一周即算做来年的第一周
            return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
        } else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {
            return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
        }
        return false;
    }

    // 通过时间：上午，下午，晚上美化时间
    private static String getTimeOfDayText(Date targetDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(targetDate);
        SimpleDateFormat formatter1 = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat formatter2 = new SimpleDateFormat("hh:mm", Locale.getDefault());
        // Four bands by hour: 0–4 and 5–11 use the "KK" pattern (00–11), while 12–17 and 18–23 use
        // "hh" (01–12). 14:05 gives the afternoon word followed by "02:05", and 00:30 gives the
        // daybreak word followed by "00:30".
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        Context context = Utils.getContext();
        String result = "";
        if (hourOfDay >= 0 && hourOfDay < 5) {
            result = context.getString(R.string.im_time_daybreak) + formatter1.format(targetDate);
        } else if (hourOfDay >= 5 && hourOfDay < 12) {
            result = context.getString(R.string.im_time_morning) + formatter1.format(targetDate);
        } else if (hourOfDay >= 12 && hourOfDay < 18) {
            result = context.getString(R.string.im_time_afternoon) + formatter2.format(targetDate);
        } else if (hourOfDay >= 18 && hourOfDay < 24) {
            result = context.getString(R.string.im_time_evening) + formatter2.format(targetDate);
        }
        return result;
    }

    // 5分钟以内
    /** A message at most thirty seconds old by the device clock; null is not. */
    public static boolean isWithinThirtySeconds(KasImMessage message) {
        // A message time later than the device clock gives a negative age, which also counts as
        // recent.
        return message != null && System.currentTimeMillis() - message.mTime <= 30 * 1000L;
    }

    public static boolean isWithinFiveMinutes(long start, long end) {
        // The gap is truncated to whole seconds and must be 0 to 299. A gap of 299,999 ms counts
        // and 300,000 ms does not. A negative gap of under one second truncates to 0 and still
        // counts.
        long duration = (end - start) / 1000;
        return duration < 5 * 60 && duration >= 0;
    }

    /**
     * int转boolean
     */
    public static boolean intToBoolean(int i) {
        return i != 0;
    }

    /**
     * boolean转int
     */
    public static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    public static JSONObject navItemToJson(@NonNull NavItem item) throws JSONException {
        // Writes every field under its own name, plus a nested "meta" object that holds only
        // liveType. getMeta() must return non-null, or this throws a NullPointerException.
        // jsonToNavItem reads the same keys back.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", item.getType());
        jsonObject.put("name", item.getName());
        jsonObject.put("roomId", item.getRoomId());
        jsonObject.put("cover", item.getCover());
        jsonObject.put("desc", item.getDesc());
        jsonObject.put("targetKey", item.getTargetKey());
        jsonObject.put("metaTargetKey", item.getMetaTargetKey());
        jsonObject.put("style", item.getStyle());
        jsonObject.put("onlineCount", item.getOnlineCount());
        jsonObject.put("creator", item.getCreator());
        jsonObject.put("gender", item.getGender());
        jsonObject.put("avatar", item.getAvatar());
        jsonObject.put("gameName", item.getGameName());
        jsonObject.put("ss", item.getSs());
        jsonObject.put("fromSource", item.getFromSource());
        jsonObject.put("creatorAvatar", item.getCreatorAvatar());
        jsonObject.put("creatorNickname", item.getCreatorNickname());
        jsonObject.put("mc", item.getMc());
        jsonObject.put("micSignature", item.getMicSignature());
        jsonObject.put("micGameId", item.getMicGameId());

        NavItem.Meta meta = item.getMeta();
        JSONObject metaJsonObject = new JSONObject();
        metaJsonObject.put("liveType", meta.getLiveType());
        jsonObject.put("meta", metaJsonObject);

        return jsonObject;
    }

    @Nullable
    public static NavItem jsonToNavItem(JSONObject jsonObject) {
        // A null object gives null. Missing keys fall back to type -1, style 1, zero for roomId
        // and onlineCount, and empty strings for the rest. A missing "meta" leaves the item's meta
        // untouched, and a meta without liveType sets liveType to "".
        NavItem navItem = null;
        if (jsonObject != null) {
            navItem = new NavItem();
            navItem.setType(jsonObject.optInt("type", -1));
            navItem.setName(jsonObject.optString("name", ""));
            navItem.setRoomId(jsonObject.optInt("roomId", 0));
            navItem.setCover(jsonObject.optString("cover", ""));
            navItem.setDesc(jsonObject.optString("desc", ""));
            navItem.setTargetKey(jsonObject.optString("targetKey", ""));
            navItem.setMetaTargetKey(jsonObject.optString("metaTargetKey", ""));
            navItem.setStyle(jsonObject.optInt("style", 1));
            navItem.setOnlineCount(jsonObject.optInt("onlineCount", 0));
            navItem.setCreator(jsonObject.optString("creator", ""));
            navItem.setGender(jsonObject.optString("gender", ""));
            navItem.setAvatar(jsonObject.optString("avatar", ""));
            navItem.setGameName(jsonObject.optString("gameName", ""));
            navItem.setSs(jsonObject.optString("ss", ""));
            navItem.setFromSource(jsonObject.optString("fromSource", ""));
            navItem.setCreatorAvatar(jsonObject.optString("creatorAvatar", ""));
            navItem.setCreatorNickname(jsonObject.optString("creatorNickname", ""));
            navItem.setMc(jsonObject.optString("mc", ""));
            navItem.setMicSignature(jsonObject.optString("micSignature", ""));
            navItem.setMicGameId(jsonObject.optString("micGameId", ""));

            JSONObject metaJsonObject = jsonObject.optJSONObject("meta");
            if (metaJsonObject != null) {
                navItem.getMeta().setLiveType(metaJsonObject.optString("liveType"));
            }
        }
        return navItem;
    }

    /**
     * Returns null when toJsonObject rejects the arguments, which happens for an odd count.
     */
    public static String toJsonString(Object... pairs) {
        JSONObject jsonObject = toJsonObject(pairs);
        if (jsonObject != null) {
            return jsonObject.toString();
        } else {
            return null;
        }
    }

    public static JSONObject toJsonObject(Object... pairs) {
        // Arguments alternate keys and values, and an odd count gives null. Both sides pass
        // through String.valueOf, so every value is stored as a string and null becomes "null":
        // ("a", 1, "b", null) yields {"a":"1","b":"null"}. A repeated key keeps its last value.
        final int pairCount = pairs.length;
        if (pairCount % 2 != 0) {
            return null;
        }
        JSONObject jsonObject = null;
        jsonObject = new JSONObject();
        for (int i = 0; i < pairCount; i += 2) {
            String key = String.valueOf(pairs[i]);
            String value = String.valueOf(pairs[i + 1]);
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 根据服务端返回的结果状态, 刷新UI
     *
     * @param imMessage 待刷新的消息
     * @param message   服务端返回的消息
     */
    public static void updateImageMessageStatus(final KasImMessage imMessage, final ImUserImageChatMessage message,
                                                final int statusCode) {
        // Does nothing unless both messages are given and the local message holds an
        // ImageMessageBody. It copies the server id, time, image URLs and size onto the local
        // message, marks it as no longer new, sets the body state to 2 and clears mLocalId.
        if (imMessage != null && message != null && imMessage.mMessageBody instanceof ImageMessageBody) {
            imMessage.misNew = false;
            imMessage.mMsgId = message.getId();
            // A server time of 0 is replaced by the device clock.
            if (message.getCreatedTime() != 0) {
                imMessage.mTime = message.getCreatedTime();
            } else {
                imMessage.mTime = System.currentTimeMillis();
            }
            ImageMessageBody imageMessageBody = (ImageMessageBody) imMessage.mMessageBody;
            imageMessageBody.mOriginUrl = message.getPicture();
            imageMessageBody.mNormalUrl = message.getNormal();
            imageMessageBody.mThumbnailUrl = message.getThumbnail();
            imageMessageBody.mWidth = message.getWidth();
            imageMessageBody.mHeight = message.getHeight();
            imageMessageBody.mState = 2;

            imMessage.mLocalId = "";

            // The message's own listener is used when present; without one, an IMMessageEvent with
            // code 5 and the status code is broadcast instead.
            IMMessageListener listener = imMessage.getListener();
            if (listener != null) {
                listener.onSuccess();
            } else {
                KasLog.debug("IMUtils", "updateUserImageMsgStatus: listener is null");
                RxBusHelper.post(new IMMessageEvent(5, statusCode));
            }
        }
    }

    /**
     * 根据 标记符， 类型 和 id 来产生一个唯一id
     */
    public static int generateUniqueId(String prefix, String type, String id) {
        // Mixes in the current time in milliseconds, so calls with the same arguments in different
        // milliseconds give different values. The result is the absolute value of the combined
        // string's hash.
        String result = prefix + "_" + type + "_" + System.currentTimeMillis() + id;
        return Math.abs(result.hashCode());
    }

    /**
     * 处理IM通用错误码
     *
     * @param context
     * @param code    错误码
     * @param message 服务端返回的错误提示
     */
    public static boolean handleImErrorCode(Context context, int code, String message) {
        // Returns true for a recognized code. 401 and 1801 are accepted without any action, 9021
        // asks the IM bridge to log in again, and 1101 shows a dialog titled with the server
        // message or a default title. Any other code returns false.
        boolean handled = true;
        if (code == 401 || code == 1801) {
        } else if (code == 9021) {
            ChatManager.getImBridge().login(context, true);
        } else if (code == 1101) {
            String title = Utils.isEmpty(message) ? context.getString(R.string.im_tencent_auth_expired_title) : message;
            String content = context.getString(R.string.im_tencent_auth_expired_content);
            String confirmText = context.getString(R.string.im_tencent_auth_expired_confirm);
            SingleButtonDialog dialog = SingleButtonDialog.newInstance(title, content, confirmText);
            try {
                // The cast needs context to be a FragmentActivity. A failed cast or a failed show
                // is swallowed, and the code is still reported as handled.
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "SingleButtonDialog");
            } catch (Exception ignored) {
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public static void handleBarrierMessage(final ImChatBarrierMessage message) {
        // Only code 1801 is acted on; other codes are ignored. The phone dialog is shown over the
        // current activity when it is a FragmentActivity; otherwise the message content is shown
        // as a toast.
        if (message.getCode() == 1801) {
            //绑定/验证手机
            Activity activity = ChatManager.getImBridge().getCurrentActivity();
            if (activity instanceof FragmentActivity) {
                showVerifyPhoneDialog((FragmentActivity) activity);
            } else {
                T.show(Utils.getContext(), message.getContent());
            }
        }
    }

    public static void showVerifyPhoneDialog(FragmentActivity fragmentActivity) {
        // Skipped for a null or finishing activity, and while VerifyPhoneDialog.openCount is above
        // zero.
        if (fragmentActivity == null || fragmentActivity.isFinishing()) {
            return;
        }
        if (VerifyPhoneDialog.openCount > 0) {
            return;
        }
        VerifyPhoneDialog verifyPhoneDialog = VerifyPhoneDialog.newInstance(true, (Predicate) null);
        verifyPhoneDialog.show(fragmentActivity.getSupportFragmentManager(), "verifyphonedialog");
    }

    public static void showVerifyPhoneDialogIfNeeded(FragmentActivity fragmentActivity, boolean onlyOne) {
        if (fragmentActivity == null || fragmentActivity.isFinishing()) {
            return;
        }
        // Makes the same checks as showVerifyPhoneDialog; in addition, onlyOne skips the dialog
        // once VerifyPhoneDialog.hasCreated is set.
        if (onlyOne && VerifyPhoneDialog.hasCreated) {
            return;
        }
        if (VerifyPhoneDialog.openCount > 0) {
            return;
        }
        VerifyPhoneDialog verifyPhoneDialog = VerifyPhoneDialog.newInstance(true, (Predicate) null);
        verifyPhoneDialog.show(fragmentActivity.getSupportFragmentManager(), "verifyphonedialog");
    }

    public static boolean isCustomNavType(NavItem navItem) {
        // A null item counts as custom; otherwise the type must be from 100 to 115 inclusive.
        return navItem == null || navItem.getType() >= 100 && navItem.getType() <= 115;
    }

    public static boolean isSpecialNavItem(NavItem navItem) {
        // A null item counts as special, as do the five listed types.
        return navItem == null || navItem.getType() == 302
                || navItem.getType() == 303
                || navItem.getType() == 304
                || navItem.getType() == 305
                || navItem.getType() == 100000;
    }

    @NonNull
    public static Map<String, Object> parseJsonToMap(String jsonString) {
        // Delegates to JsonUtils.parseToMap, which decides how null or malformed input is handled.
        return JsonUtils.parseToMap(jsonString);
    }

}
