/*
 * Receives push SDK callbacks: command results are logged and a successful registration is
 * reported to PushManager, while pass-through messages become system notifications. A pass-through
 * payload is parsed from JSON into a PushMessage, and only one that has an itemtype reaches
 * notifyMsg. notifyMsg fills a custom layout, and it may first load the icon through Fresco. It
 * then attaches the click PendingIntent that getContentIntent picks by itemType and posts the
 * notification under one fixed tag, using the parsed itemType as the id. formatTime supplies the
 * time text shown in the layout.
 */
package tv.miroro.poseidon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoUtils;

public class MiMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushMessageReceiver";

    /**
     * Every posted notification shares this tag, so the item-type id alone decides which earlier
     * notification a new one replaces.
     */
    private static final String NOTIFY_TAG = "chushoumsgnotify";

    /**
     * getContentIntent compares these codes as strings against the payload's itemtype; any code
     * not listed falls back to the main page.
     */
    private static final String PUSH_MSG_TYPE_TEXT = "0";
    private static final String PUSH_MSG_TYPE_ROOM = "1";
    private static final String PUSH_MSG_TYPE_VIDEO = "2";
    private static final String PUSH_MSG_TYPE_ZONE = "3";
    private static final String PUSH_MSG_TYPE_H5 = "4";
    private static final String PUSH_MSG_TYPE_LIST = "5";
    private static final String PUSH_MSG_TYPE_USERPROFILE = "6";
    private static final String PUSH_MSG_TYPE_MICROOM = "7";
    private static final String PUSH_MSG_TYPE_AD = "9";
    private static final String PUSH_MSG_TYPE_QQ_AUTH = "21";


    /**
     * Notifications that the push SDK displays itself are not handled on arrival or on click; only
     * pass-through messages lead to a notification here.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // 忽略
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // 忽略
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // This is the first command argument, or null when the list is null or empty; for
        // "register" it is logged as the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        Logger.debug(TAG, "onCommandResult command=" + command + " message=" + message);

        // A result code of 0 means success. Only a successful "register" notifies PushManager, the
        // account commands are only logged, and any other command is ignored.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.debug(TAG, "COMMAND_REGISTER success");
                Logger.debug(TAG, "RegID:" + cmdArg1);
                PushManager.getInstance().onRegisterSuccess();
            } else {
                Logger.error(TAG, "COMMAND_REGISTER error=" + message.getResultCode());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.debug(TAG, "COMMAND_SET_ACCOUNT success");
            } else {
                Logger.error(TAG, "COMMAND_SET_ACCOUNT error=" + message.getResultCode());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.debug(TAG, "COMMAND_UNSET_ACCOUNT success");
            } else {
                Logger.error(TAG, "COMMAND_UNSET_ACCOUNT error=" + message.getResultCode());
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // 无代码
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

        // parseMessage returns null for null or empty content and for invalid JSON; those
        // payloads, and ones without an itemtype, are dropped with no notification.
        PushMessage messageInfo = parseMessage(message.getContent());
        if (null != messageInfo && null != messageInfo.itemType) {
            Logger.debug(TAG, "info != null && info.itemtype != null message=" + message.toString());
            notifyMsg(context, messageInfo);
        }
    }

    /**
     * Holds one pass-through payload. Each field comes from the lowercase JSON key of the same
     * name (messageKey comes from "key") and stays null when that key is absent.
     */
    class PushMessage {
        public String messageId;

        public String itemId;
        public String itemType;
        public String itemTitle;
        public String messageTitle;
        public String messageContent;
        public String messageDesc;
        public String createDate;//messageCreateDate
        public String messageIcon;  //imageAddress

        public String linkUrl;
        public String callbackUrl;

        public String messageType;

        public String messageKey;
    }

    /**
     * Returns null when content is null or empty, and also when it is not a valid JSON object,
     * because the catch throws away the partly filled holder.
     */
    private PushMessage parseMessage(String content) {
        Logger.debug(TAG, "content=" + content);
        PushMessage info = null;
        if (null != content && content.length() > 0) {
            info = new PushMessage();
            try {
                JSONObject jsonObject = new JSONObject(content);
                // optString with a null fallback leaves a field null, not empty, when its key is
                // missing; the null checks in onReceivePassThroughMessage and notifyMsg depend on
                // this.
                info.messageId = jsonObject.optString("messageid", null);
                info.itemId = jsonObject.optString("itemid", null);  //对应id
                info.itemType = jsonObject.optString("itemtype", null);  //对应类型
                info.itemTitle = jsonObject.optString("itemtitle", null);  //对应title
                info.messageTitle = jsonObject.optString("messagetitle", null);
                info.messageContent = jsonObject.optString("messagecontent", null);
                info.messageDesc = jsonObject.optString("messagedesc", null);
                info.createDate = jsonObject.optString("createdate", null);
                info.messageIcon = jsonObject.optString("messageicon", null);

                info.linkUrl = jsonObject.optString("linkurl", null);
                info.callbackUrl = jsonObject.optString("callbackurl", null);
                info.messageType = jsonObject.optString("messagetype", null);

                info.messageKey = jsonObject.optString("key", null);
            } catch (JSONException e) {
                Logger.error(TAG, "e=" + e);
                info = null;
            }
        }
        return info;
    }

    /**
     * Fills the custom layout, then builds and posts the notification. When an icon URL is
     * present, the build and post wait for the asynchronous Fresco load; otherwise they run at
     * once with the launcher icon. Both branches repeat the same finishing steps, so a change to
     * one must be mirrored in the other.
     */
    private void notifyMsg(final Context context, final PushMessage message) {
        Logger.debug(TAG, "notifyMsg");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The title, description, time and thumbnail are all drawn through this custom layout;
        // only the ticker text goes through the builder.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.poseidon_msgnotification_item);
        remoteViews.setTextViewText(R.id.tv_title, message.messageTitle);
        remoteViews.setTextViewText(R.id.tv_desc, message.messageDesc);
        // The time view is left untouched when createdate is absent; otherwise the value is
        // treated as epoch milliseconds by formatTime.
        if (null != message.createDate) {
            long time = StringUtils.parseLong(message.createDate);
            String dateStr = formatTime(context, time);
            remoteViews.setTextViewText(R.id.tv_time, dateStr);
        }

        // Auto-cancel removes the notification when it is tapped. Only vibration is taken from the
        // system defaults, so no default sound or light is requested.
        builder.setContent(remoteViews)
                .setTicker(message.messageTitle)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE);// 振动

        Notification rawNotification;

        if (null != message.messageIcon && message.messageIcon.length() > 0) {
            Logger.debug(TAG, "info.messageicon = " + message.messageIcon);
            // The callback can run after notifyMsg has returned, so it works on the captured
            // layout, builder, manager and message.
            FrescoUtils.loadBitmap(message.messageIcon, 0, 0, new FrescoUtils.BitmapLoadCallback() {
                @Override
                public void onBitmapLoaded(@Nullable Bitmap bitmap) {
                    // A null bitmap falls back to the launcher drawable, so in this branch the
                    // thumbnail is always set.
                    if (null != bitmap) {
                        Logger.debug(TAG, "imageLoaded bp != null");
                        remoteViews.setImageViewBitmap(R.id.iv_thumb, bitmap);
                    } else {
                        remoteViews.setImageViewResource(R.id.iv_thumb, R.drawable.poseidon_ic_launcher);
                    }
                    // The click target is attached only when getContentIntent returns one; the
                    // notification is posted either way.
                    PendingIntent pendingIntent = getContentIntent(context, message);
                    if (null != pendingIntent) {
                        builder.setContentIntent(pendingIntent);
                    }
                    Notification rawNotification = builder.build();
                    // The small icon is set on the built notification's icon field, not through
                    // the builder.
                    rawNotification.icon = R.drawable.poseidon_ic_launcher;
                    // On API level 10 and below, the custom layout is also assigned directly to
                    // contentView on the built notification.
                    if (Build.VERSION.SDK_INT <= 10) {
                        rawNotification.contentView = remoteViews;
                    }
                    // With the shared tag, a newer message of the same type replaces one still on
                    // screen. For example, two room pushes with itemtype "1" both use id 1, and
                    // only the latest is shown.
                    notificationManager.notify(NOTIFY_TAG, StringUtils.parseInt(message.itemType), rawNotification);
                }
            });
        } else {
            Logger.debug(TAG, "info.messageicon == null");
            // Without an icon URL the launcher drawable becomes the thumbnail; the remaining steps
            // match the callback path above.
            remoteViews.setImageViewResource(R.id.iv_thumb, R.drawable.poseidon_ic_launcher);
            PendingIntent pendingIntent = getContentIntent(context, message);
            if (null != pendingIntent) {
                builder.setContentIntent(pendingIntent);
            }
            rawNotification = builder.build();
            rawNotification.icon = R.drawable.poseidon_ic_launcher;
            if (Build.VERSION.SDK_INT <= 10) {
                rawNotification.contentView = remoteViews;
            }
            notificationManager.notify(NOTIFY_TAG, StringUtils.parseInt(message.itemType), rawNotification);
        }
    }

    /**
     * Opens the main page URI from UriBuilder; the message fields are not used.
     */
    private PendingIntent getMainPendingIntent(final Context context, final PushMessage message) {
        Uri uri;
        uri = UriBuilder.getMainUri();

        Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no flags: if a PendingIntent already exists for an equal intent
        // (same action and URI), the system returns that one, and extras do not count toward
        // equality.
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
        return appPendingIntent;
    }

    private PendingIntent getRoomPendingIntent(final Context context, final PushMessage message) {
        Uri uri;
        uri = UriBuilder.getRoomUri(message.itemId);

        Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The room, profile and video intents carry this "_fromView" extra with value "21"; the
        // other targets add no extras.
        remoteIntent.putExtra("_fromView", "21");
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
        return appPendingIntent;
    }

    private PendingIntent getUserProfilePendingIntent(final Context context, final PushMessage message) {
        Uri uri;
        uri = UriBuilder.getUserProfileUri(message.itemId);

        Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
        remoteIntent.putExtra("_fromView", "21");
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
        return appPendingIntent;
    }

    private PendingIntent getVideoPendingIntent(final Context context, final PushMessage message) {
        Uri uri;
        uri = UriBuilder.getVideoUri(message.itemId);

        Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
        remoteIntent.putExtra("_fromView", "21");
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
        return appPendingIntent;
    }

    private PendingIntent getGameZonePendingIntent(final Context context, final PushMessage message) {
        Uri uri;
        uri = UriBuilder.getGameZoneUri(message.itemId);
        Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
        return appPendingIntent;
    }

    private PendingIntent getListPendingIntent(final Context context, final PushMessage message) {
        Uri uri;
        uri = UriBuilder.getListUri(message.itemId, message.itemTitle);

        Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
        return appPendingIntent;
    }

    private PendingIntent getH5PendingIntent(final Context context, final PushMessage message) {
        Uri uri;
        // The H5 target takes its address from linkurl rather than itemid, along with the item
        // title.
        uri = UriBuilder.getH5Uri(message.linkUrl, message.itemTitle);

        Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
        return appPendingIntent;
    }

    private PendingIntent getMicRoomPendingIntent(final Context context, final PushMessage message) {
        Uri uri;
        // The mic-room target combines itemid with the payload's "key" value.
        uri = UriBuilder.getMicRoomUri(message.itemId, message.messageKey);
        Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
        return appPendingIntent;
    }

    private PendingIntent getQQAuthPendingIntent(final Context context, final PushMessage message) {
        Uri uri;
        uri = UriBuilder.getQQAuthUri();
        Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
        return appPendingIntent;
    }

    /**
     * Picks the click target from itemType. It returns null only when itemType is null, and
     * notifyMsg never passes that because onReceivePassThroughMessage filters those messages out
     * first.
     */
    private PendingIntent getContentIntent(final Context context, final PushMessage message) {
        PendingIntent contentIntent = null;
        if (message.itemType != null) {
            if (TextUtils.isEmpty(message.itemType)) {
                // 跳转首页
                contentIntent = getMainPendingIntent(context, message);
            } else if (message.itemType.equals(PUSH_MSG_TYPE_ROOM)) {
                // 房间
                contentIntent = getRoomPendingIntent(context, message);
            } else if (message.itemType.equals(PUSH_MSG_TYPE_USERPROFILE)) {
                // 个人主页
                contentIntent = getUserProfilePendingIntent(context, message);
            } else if (message.itemType.equals(PUSH_MSG_TYPE_TEXT)) {
                // Text pushes ("0") open the main page, the same as empty and unknown types.
                contentIntent = getMainPendingIntent(context, message);
            } else if (message.itemType.equals(PUSH_MSG_TYPE_VIDEO)) {
                // 视频
                contentIntent = getVideoPendingIntent(context, message);
            } else if (message.itemType.equals(PUSH_MSG_TYPE_ZONE)) {
                // 区组
                contentIntent = getGameZonePendingIntent(context, message);
            } else if (message.itemType.equals(PUSH_MSG_TYPE_LIST)) {
                // 列表
                contentIntent = getListPendingIntent(context, message);
            } else if (message.itemType.equals(PUSH_MSG_TYPE_H5)) {
                // h5
                contentIntent = getH5PendingIntent(context, message);
            } else if (message.itemType.equals(PUSH_MSG_TYPE_AD)) {
                // 广告
                Uri uri = Uri.parse(message.linkUrl);
                // The ad target opens linkurl directly; when NetworkUtils.canResolveIntent reports
                // false, the main page intent is used instead.
                Intent remoteIntent = new Intent(Intent.ACTION_VIEW, uri);
                remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (NetworkUtils.canResolveIntent(context, remoteIntent)) {
                    contentIntent = PendingIntent.getActivity(context, 0, remoteIntent, 0);
                } else {
                    contentIntent = getMainPendingIntent(context, message);
                }
            } else if (message.itemType.equals(PUSH_MSG_TYPE_MICROOM)) {
                // 小咖直播房
                contentIntent = getMicRoomPendingIntent(context, message);
            } else if (message.itemType.equals(PUSH_MSG_TYPE_QQ_AUTH)) {
                // QQ三方授权
                contentIntent = getQQAuthPendingIntent(context, message);
            } else {
                // Any other itemtype, such as "8" or "20", falls back to the main page.
                contentIntent = getMainPendingIntent(context, message);
            }
        }
        return contentIntent;
    }

    /**
     * Returns only the local time of day for an epoch-millisecond value, dropping the date and
     * seconds. Time.set fills local-timezone fields with a 0-based month, which matches the Date
     * constructor, and that constructor also expects the year as an offset from 1900.
     */
    private String formatTime(Context context, long time) {
        Time t = new Time();
        t.set(time);
        t.second = 0;
        Date d = new Date(t.year - 1900, t.month, t.monthDay, t.hour, t.minute, 0);
        String format;
        // The pattern follows the device's 24-hour setting. For example, 14:05 becomes "14:05", or
        // "PM 2:05" in 12-hour mode, where the AM/PM text depends on the default locale.
        if (DateFormat.is24HourFormat(context)) {
            format = "H:mm";
        } else {
            format = "a h:mm";
        }
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        String result = fmt.format(d);
        return result;
    }
}
