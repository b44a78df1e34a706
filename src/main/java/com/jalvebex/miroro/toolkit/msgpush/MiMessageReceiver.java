/*
 * Receives push-service callbacks and turns pass-through messages into local notifications. A
 * message's JSON content is parsed into a PushMessage, laid out in a custom RemoteViews, and
 * posted once its thumbnail is settled. The thumbnail is either loaded asynchronously from
 * messageIcon or replaced by the launcher icon. The tap action is chosen by getContentIntent from
 * itemType and opens a screen through a view-intent Uri built by LoginHelper. A successful
 * "register" command result triggers MiPushHelper to subscribe to a topic and bind the logged-in
 * user's account.
 */
package com.jalvebex.miroro.toolkit.msgpush;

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

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoUtils;

/**
 * @ClassName: MiMessageReceiver
 * @Description: 小米推送
 */

public class MiMessageReceiver extends PushMessageReceiver {
	/**
	 * Used for every Logger call in this class.
	 */
	private static final String TAG = "MiPushMessageReceiver";
	/**
	 * Notification tag shared by every posted notification; paired with the numeric itemType it
	 * forms the notification identity.
	 */
	private static final String NOTIFY_TAG = "chushoumsgnotify";
	/**
	 * Values of the payload's "itemtype" field that getContentIntent dispatches on; types not
	 * listed here fall back to the main screen.
	 */
	private static final String PUSH_MSG_TYPE_TEXT = "0", PUSH_MSG_TYPE_VIDEO = "2", PUSH_MSG_TYPE_ROOM = "1", PUSH_MSG_TYPE_ZONE = "3", PUSH_MSG_TYPE_USERPROFILE = "6",
			PUSH_MSG_TYPE_LIST = "5", PUSH_MSG_TYPE_H5 = "4", PUSH_MSG_TYPE_AD = "9", PUSH_MSG_TYPE_MICROOM = "7";

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// Yields null for empty or malformed content, so nothing is posted in that case.
		PushMessage info = parseMessage(message.getContent());
		// A payload without "itemtype" is dropped, because both the notification id and the tap
		// action depend on it.
		if (null != info && null != info.itemType) {
			Logger.debug(TAG, "info != null && info.itemtype != null message=" + message.toString());
			notifyMsg(context, info);
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
		String command = commandMessage.getCommand();
		List<String> arguments = commandMessage.getCommandArguments();
		// First command argument or null; after a register command it is only logged, as the
		// registration id.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		Logger.debug(TAG, "onCommandResult command=" + command + " message=" + commandMessage);
		if ("register".equals(command)) {
			if (commandMessage.getResultCode() == 0) {
				Logger.debug(TAG, "COMMAND_REGISTER success");
				Logger.debug(TAG, "RegID:" + cmdArg1);
				// After successful registration the topic subscription and the account binding are
				// (re)applied, so they follow each fresh registration.
				MiPushHelper.registerMiPushTopic();
				if (LoginManager.getInstance().getUser() != null) {
					// Skipped when nobody is logged in; the account string is the user's startTime
					// converted to text.
					MiPushHelper.setUserAccount("" + LoginManager.getInstance().getUser().startTime);
				}
			} else {
				Logger.e(TAG, "COMMAND_REGISTER error=" + commandMessage.getResultCode());
			}
		} else if ("set-account".equals(command)) {
			if (commandMessage.getResultCode() == 0) {
				Logger.debug(TAG, "COMMAND_SET_ACCOUNT success");
			} else {
				Logger.e(TAG, "COMMAND_SET_ACCOUNT error=" + commandMessage.getResultCode());
			}
		} else if ("unset-account".equals(command)) {
			if (commandMessage.getResultCode() == 0) {
				Logger.debug(TAG, "COMMAND_UNSET_ACCOUNT success");
			} else {
				Logger.e(TAG, "COMMAND_UNSET_ACCOUNT error=" + commandMessage.getResultCode());
			}
		}
	}

	/**
	 * Plain holder for the JSON fields of one pass-through message; each field is null when its
	 * key is missing.
	 */
	@SuppressWarnings("unused")
	class PushMessage {
		public String messageId;
		public String itemId;
		public String itemType;
		public String itemTitle;
		public String messageTitle;
		public String messageContent;
		public String messageDesc;
		public String createDate;
		public String messageIcon;
		public String linkUrl;
		public String callbackUrl;
		public String messageType;
		public String key;

	}

	/**
	 * Returns null for null or empty input and for content that is not a JSON object; otherwise
	 * every key absent from the JSON leaves its field null.
	 */
	private PushMessage parseMessage(String strContent) {
		Logger.debug(TAG, "content=" + strContent);
		PushMessage info = null;
		if (strContent != null && strContent.length() > 0) {
			info = new PushMessage();
			try {
				JSONObject jo = new JSONObject(strContent);
				info.messageId = jo.optString("messageid", null);
				info.itemId = jo.optString("itemid", null);
				info.itemType = jo.optString("itemtype", null);
				info.itemTitle = jo.optString("itemtitle", null);
				info.messageTitle = jo.optString("messagetitle", null);
				info.messageContent = jo.optString("messagecontent", null);
				info.messageDesc = jo.optString("messagedesc", null);
				info.createDate = jo.optString("createdate", null);
				info.messageIcon = jo.optString("messageicon", null);
				info.linkUrl = jo.optString("linkurl", null);
				info.callbackUrl = jo.optString("callbackurl", null);
				info.messageType = jo.optString("messagetype", null);
				info.key = jo.optString("key", null);

			} catch (JSONException e) {
				// Discards the half-filled object so callers never see a partially parsed message.
				info = null;
				Logger.e(TAG, "e=" + e);
			}
		}
		return info;
	}

	/**
	 * Both branches end the same way: set the thumbnail, attach the tap intent if any, build, set
	 * the small icon and post. With an icon URL this happens later inside the bitmap callback,
	 * without one it happens at once.
	 */
	private void notifyMsg(final Context context, final PushMessage info) {
		Logger.debug(TAG, "notifyMsg");
		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.msgnotification_item);
		remoteViews.setTextViewText(R.id.tv_title, info.messageTitle);
		remoteViews.setTextViewText(R.id.tv_desc, info.messageDesc);
		// The time row is left as the layout's default when createDate is absent; the value is
		// read as epoch milliseconds.
		if (info.createDate != null) {
			String timing = formatTime(context, StringUtils.parseLong(info.createDate));
			remoteViews.setTextViewText(R.id.tv_time, timing);
		}

		// Auto-cancel removes the notification when it is tapped; the only default used is
		// vibration, with no sound or lights.
		builder.setContent(remoteViews).setTicker(info.messageTitle).setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE);

		if (info.messageIcon != null && info.messageIcon.length() > 0) {
			Logger.debug(TAG, "info.messageicon = " + info.messageIcon);
			// The builder, views and info are captured by the callback and used after notifyMsg
			// has returned.
			FrescoUtils.loadBitmap(info.messageIcon, 0, 0, new FrescoUtils.BitmapLoadCallback() {
				@Override
				public void onBitmapLoaded(@Nullable Bitmap bp) {
					if (bp != null) {
						Logger.debug(TAG, "imageLoaded bp != null");
						remoteViews.setImageViewBitmap(R.id.iv_thumb, bp);
					} else {
						// A failed load still posts the notification, with the launcher icon as
						// the thumbnail.
						remoteViews.setImageViewResource(R.id.iv_thumb, R.mipmap.ic_launcher);
					}
					PendingIntent pendingIntent = getContentIntent(context, info);
					if (pendingIntent != null) {
						builder.setContentIntent(pendingIntent);
					}
					Notification notification = builder.build();
					// The builder never received a small icon, so it is set on the built
					// Notification.
					notification.icon = R.mipmap.ic_launcher;
					if (Build.VERSION.SDK_INT <= 10) {
						notification.contentView = remoteViews;
					}
					// Tag plus itemType is the identity, so a new message of the same type
					// replaces the earlier one; for example two room messages (type "1") share one
					// slot.
					mNotificationManager.notify(NOTIFY_TAG, StringUtils.parseInt(info.itemType), notification);
				}
			});
		} else {
			Logger.debug(TAG, "info.messageicon == null");
			remoteViews.setImageViewResource(R.id.iv_thumb, R.mipmap.ic_launcher);
			PendingIntent pendingIntent = getContentIntent(context, info);
			if (pendingIntent != null) {
				builder.setContentIntent(pendingIntent);
			}
			Notification notification = builder.build();
			notification.icon = R.mipmap.ic_launcher;
			if (Build.VERSION.SDK_INT <= 10) {
				notification.contentView = remoteViews;
			}
			mNotificationManager.notify(NOTIFY_TAG, StringUtils.parseInt(info.itemType), notification);
		}
	}

	/**
	 * Every builder here uses request code 0 and flags 0; Android then hands back any existing
	 * matching PendingIntent unchanged, so extras are not refreshed unless the intent's data Uri
	 * differs.
	 */
	private PendingIntent getMainPendingIntent(Context context, PushMessage info) {
		PendingIntent pendingIntent;
		Uri uri = LoginHelper.getMainUri();
		Intent intentLot = new Intent(Intent.ACTION_VIEW, uri);
		intentLot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, intentLot, 0);
		return pendingIntent;
	}

	/**
	 * Opens the room given by itemId and tags the launch with a "_fromView" extra.
	 */
	private PendingIntent getRoomPendingIntent(Context context, PushMessage info) {
		PendingIntent pendingIntent;
		Uri uri = LoginHelper.getRoomUri(info.itemId);
		Intent intentLot = new Intent(Intent.ACTION_VIEW, uri);
		intentLot.putExtra("_fromView", "21");
		intentLot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, intentLot, 0);
		return pendingIntent;
	}

	/**
	 * Opens the user profile for itemId, with the same "_fromView" extra as rooms and videos.
	 */
	private PendingIntent getUserProfilePendingIntent(Context context, PushMessage info) {
		PendingIntent pendingIntent;
		Uri uri = LoginHelper.getUserProfileUri(info.itemId);
		Intent intentLot = new Intent(Intent.ACTION_VIEW, uri);
		intentLot.putExtra("_fromView", "21");
		intentLot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, intentLot, 0);
		return pendingIntent;
	}

	/**
	 * Opens the video for itemId, with the "_fromView" extra.
	 */
	private PendingIntent getVideoPendingIntent(Context context, PushMessage info) {
		PendingIntent pendingIntent;
		Uri uri = LoginHelper.getVideoUri(info.itemId);
		Intent intentLot = new Intent(Intent.ACTION_VIEW, uri);
		intentLot.putExtra("_fromView", "21");
		intentLot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, intentLot, 0);
		return pendingIntent;
	}

	/**
	 * Opens the zone for itemId; no extra is attached.
	 */
	private PendingIntent getGameZonePendingIntent(Context context, PushMessage info) {
		PendingIntent pendingIntent;
		Uri uri = LoginHelper.getGameZoneUri(info.itemId);
		Intent intentLot = new Intent(Intent.ACTION_VIEW, uri);
		intentLot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, intentLot, 0);
		return pendingIntent;
	}

	/**
	 * The list screen needs both itemId and itemTitle.
	 */
	private PendingIntent getListPendingIntent(Context context, PushMessage info) {
		PendingIntent pendingIntent;
		Uri uri = LoginHelper.getListUri(info.itemId, info.itemTitle);
		Intent intentLot = new Intent(Intent.ACTION_VIEW, uri);
		intentLot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, intentLot, 0);
		return pendingIntent;
	}

	/**
	 * Web-page target taken from linkUrl, with itemTitle passed along.
	 */
	private PendingIntent getH5PendingIntent(Context context, PushMessage info) {
		PendingIntent pendingIntent;
		Uri uri = LoginHelper.getH5Uri(info.linkUrl, info.itemTitle);
		Intent intentLot = new Intent(Intent.ACTION_VIEW, uri);
		intentLot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, intentLot, 0);
		return pendingIntent;
	}

	/**
	 * The mic room screen needs itemId and the payload's key.
	 */
	private PendingIntent getMicRoomPendingIntent(Context context, PushMessage info) {
		PendingIntent pendingIntent;
		Uri uri = LoginHelper.getMicRoomUri(info.itemId, info.key);
		Intent intentLot = new Intent(Intent.ACTION_VIEW, uri);
		intentLot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, intentLot, 0);
		return pendingIntent;
	}

	/**
	 * Returns null only when itemType is null; an empty or unrecognised type opens the main
	 * screen. Example: itemType "4" selects getH5PendingIntent with linkUrl and itemTitle.
	 */
	private PendingIntent getContentIntent(Context context, PushMessage info) {
		PendingIntent pendingIntent = null;
		if (info.itemType != null) {
			if (TextUtils.isEmpty(info.itemType)) {
				pendingIntent = getMainPendingIntent(context, info);
			} else if (info.itemType.equals(PUSH_MSG_TYPE_ROOM)) {
				pendingIntent = getRoomPendingIntent(context, info);
			} else if (info.itemType.equals(PUSH_MSG_TYPE_USERPROFILE)) {
				pendingIntent = getUserProfilePendingIntent(context, info);
			} else if (info.itemType.equals(PUSH_MSG_TYPE_TEXT)) {
				pendingIntent = getMainPendingIntent(context, info);
			} else if (info.itemType.equals(PUSH_MSG_TYPE_VIDEO)) {
				pendingIntent = getVideoPendingIntent(context, info);
			} else if (info.itemType.equals(PUSH_MSG_TYPE_ZONE)) {
				pendingIntent = getGameZonePendingIntent(context, info);
			} else if (info.itemType.equals(PUSH_MSG_TYPE_LIST)) {
				pendingIntent = getListPendingIntent(context, info);
			} else if (info.itemType.equals(PUSH_MSG_TYPE_H5)) {
				pendingIntent = getH5PendingIntent(context, info);
			} else if (info.itemType.equals(PUSH_MSG_TYPE_AD)) {
				// Ad links are opened as they are, as a raw Uri, instead of going through
				// LoginHelper.
				Uri uri = Uri.parse(info.linkUrl);
				Intent actionView = new Intent(Intent.ACTION_VIEW, uri);
				actionView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// fall back to the main screen when nothing can handle the ad link
				boolean exist = DeviceUtils.isIntentAvailable(context, actionView);
				if (exist) {
					pendingIntent = PendingIntent.getActivity(context, 0, actionView, 0);
				} else {
					pendingIntent = getMainPendingIntent(context, info);
				}
			} else if (info.itemType.equals(PUSH_MSG_TYPE_MICROOM)) {
				pendingIntent = getMicRoomPendingIntent(context, info);
			} else {
				pendingIntent = getMainPendingIntent(context, info);
			}
		}
		return pendingIntent;
	}

	/**
	 * Gives only the hour and minute of the timestamp, in 24-hour form ("H:mm") or with an AM/PM
	 * marker first ("a h:mm"), following the device setting; for example 21:05 prints as "21:05"
	 * or "PM 9:05" in an English locale.
	 */
	private String formatTime(Context context, long time) {
		final Time dateTime = new Time();
		dateTime.set(time);
		dateTime.second = 0;
		// Time.year is the full year, while this Date constructor expects years since 1900; both
		// use 0-based months.
		final Date date = new Date(dateTime.year - 1900, dateTime.month, dateTime.monthDay, dateTime.hour, dateTime.minute, 0);
		String format = DateFormat.is24HourFormat(context) ? "H:mm" : "a h:mm";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

}
