/*
 * Receives Mi Push SDK callbacks and turns pass-through messages into custom-layout notifications.
 * A message's JSON content is parsed into a MessageInfo, and notifyMsg fills a RemoteViews layout,
 * may wait for an icon image to load, and asks getContentIntent for the tap action.
 * getContentIntent picks one of the PendingIntent builders by itemType and falls back to the main
 * page for empty or unrecognised types. Command results are logged; a successful registration also
 * subscribes topics, saves the registration ID and binds the logged-in user. The two notification
 * callbacks and onReceiveRegisterResult do nothing here.
 */
package com.jalvebex.miroro.msgpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.ExtraFuncMgr;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiMessageReceiver extends PushMessageReceiver
{
	private static final String TAG = "MiPushMessageReceiver";
	/**
	 * Values of itemType, compared as strings in getContentIntent; notifyMsg also parses the same
	 * string as the notification id.
	 */
	private static final String PUSH_MSG_TYPE_TEXT = "0"; //文本消息
	private static final String PUSH_MSG_TYPE_ROOM = "1"; //直播间内消息
	private static final String PUSH_MSG_TYPE_VIDEO = "2"; //回放消息
	private static final String PUSH_MSG_TYPE_ZONE = "3"; //游戏专区消息
	private static final String PUSH_MSG_TYPE_H5 = "4"; //H5消息
	private static final String PUSH_MSG_TYPE_LIST = "5"; //推荐消息列表
	private static final String PUSH_MSG_TYPE_USERPROFILE = "6"; //用户推荐资料
	private static final String PUSH_MSG_TYPE_AD = "9";//广告
	/**
	 * Tag shared by every notification posted here; together with the type-based id it decides
	 * which earlier notification a new one replaces.
	 */
	private static final String NOTIFY_TAG="chushoumsgnotify";

	/**
	 * Holder for one pass-through payload, filled only by parseMessage; each field maps to the
	 * lowercase JSON key of the same name and stays null when the key is absent.
	 */
	class MessageInfo
	{
		public String messageId; //String 消息的ID
		public String itemId; //String 需要展示的内容ID（如房间号，用户ID，视频ID等，直接跳转指定id的内容）
		public String itemType; //String 展示的内容类型（1:roominfo 2:video 3:zone 4:h5 5:group 6:userProfile）
		public String itemTitle; //String 需要展示的内容标题（如房间名称、用户名、视频名、游戏专区、H5位置等，内容）
		public String messageTitle; //String 消息标题
		public String messageContent; //String 消息内容
		public String messageDesc; //消息的摘要
		public String createDate; //消息创建时间
		public String messageIcon; //String 消息的图标
		public String linkUrl; //String H5活动连接地址
		public String callbackUrl; //String 回执
		public String messageType; //String 消息类型
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message)
	{

	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message)
	{

	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message)
	{
		String strMessage=message.getContent();
		MessageInfo info=parseMessage(strMessage);
		// A payload is shown only if it parsed and carried an itemtype key; an empty itemtype
		// string still passes and later gets the main page as target and the text-message id.
		if(info!=null && info.itemType!=null)
		{
			KasLog.debug(TAG, "info != null && info.itemtype != null message=" + message.toString());
			notifyMsg(context, info);
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
	{

	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message)
	{
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// First command argument, or null when the list is missing or empty; for register it is
		// the registration ID.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		KasLog.debug(TAG, "onCommandResult command=" + command + " message="+message);
		if ("register".equals(command))
		{
			// Result code 0 means the command succeeded; any other code is only logged.
			if (message.getResultCode() == 0L)
			{
				KasLog.debug(TAG, "COMMAND_REGISTER success");
				KasLog.debug(TAG, "RegID:" + cmdArg1);
				// On success the topic set is refreshed, the registration ID is saved and, if a
				// user is logged in, the push account is bound to that user's uid, which first
				// removes any older accounts.
				MiPushUtil.registerTopics();
				PrefsManager.getInstance().setMiPushRegId(context, cmdArg1);
				if(LoginManager.getInstance().getUserInfo()!=null)
				{
					MiPushUtil.setUserAccount(""+LoginManager.getInstance().getUserInfo().uid);
				}
			}
			else
			{
				KasLog.error(TAG, "COMMAND_REGISTER error="+message.getResultCode());
			}
		}
		else if ("set-account".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				KasLog.debug(TAG,"COMMAND_SET_ACCOUNT success");
			}
			else
			{
				KasLog.error(TAG,"COMMAND_SET_ACCOUNT error="+message.getResultCode());
			}
		}
		else if ("unset-account".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				KasLog.debug(TAG,"COMMAND_UNSET_ACCOUNT success");
			}
			else
			{
				KasLog.error(TAG,"COMMAND_UNSET_ACCOUNT error="+message.getResultCode());
			}
		}
	}

	private MessageInfo parseMessage(String strMessage)
	{
		KasLog.debug(TAG, "content=" + strMessage);
		// Null or empty content returns null without touching JSON; malformed JSON is logged and
		// also returns null, so the caller only has to check for null.
		if (strMessage == null || strMessage.length() <= 0)
			return null;
		MessageInfo info = null;
		try
		{
			info=new MessageInfo();
			JSONObject json = new JSONObject(strMessage);
			// optString with a null fallback keeps absent keys null instead of empty; a key
			// present with an empty value stays an empty string.
			info.messageId = json.optString("messageid", null);
			info.itemId = json.optString("itemid", null);
			info.itemType = json.optString("itemtype", null);
			info.itemTitle = json.optString("itemtitle", null);
			info.messageTitle = json.optString("messagetitle", null);
			info.messageContent = json.optString("messagecontent", null);
			info.messageDesc = json.optString("messagedesc", null);
			info.createDate = json.optString("createdate", null);
			info.messageIcon = json.optString("messageicon", null);
			info.linkUrl = json.optString("linkurl", null);
			info.callbackUrl = json.optString("callbackurl", null);
			info.messageType = json.optString("messagetype", null);
		} catch (JSONException e)
		{
			KasLog.error(TAG, "e=" + e);
			info=null;
		}

		return info;
	}

	private void notifyMsg(final Context context, final MessageInfo info)
	{
		KasLog.debug(TAG, "notifyMsg");
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.msgnotification_item);
		remoteViews.setTextViewText(R.id.tv_title, info.messageTitle);
		remoteViews.setTextViewText(R.id.tv_desc, info.messageDesc);
		// createdate is read as epoch milliseconds; when it is absent the time view keeps whatever
		// the layout declares.
		if(info.createDate!=null)
		{
			remoteViews.setTextViewText(R.id.tv_time, formatTime(context, Long.parseLong(info.createDate)));
		}
		// The layout carries what is shown rather than the builder's title and text fields; the
		// ticker repeats the title, the notification clears itself when tapped, and only vibration
		// is taken from system defaults.
		builder.setContent(remoteViews).setTicker(info.messageTitle).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE);

		// With an icon URL the notification is posted from the image callback, so it appears only
		// after loading finishes; the builder and views are final so the callback can still fill
		// them.
		if (info.messageIcon != null && info.messageIcon.length() > 0)
		{
			KasLog.debug(TAG, "info.messageicon = " + info.messageIcon);
			ExtraFuncMgr.Instance().loadImageAsync(info.messageIcon, new ExtraFuncMgr.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap bp) {
					if(bp!=null)
					{
						KasLog.debug(TAG, "imageLoaded bp != null");
						remoteViews.setImageViewBitmap(R.id.iv_thumb,bp);
					}
					else
					{
						// A failed load falls back to the launcher icon, so the notification is
						// still posted.
						remoteViews.setImageViewResource(R.id.iv_thumb, R.drawable.ic_launcher);
					}
					PendingIntent pendingIntent=getContentIntent(context, info);
					if(pendingIntent!=null)
					{
						builder.setContentIntent(pendingIntent);
					}
					Notification notification=builder.build();
					// The builder is given no small icon, so the launcher icon is set on the built
					// Notification instead.
					notification.icon = R.drawable.ic_launcher;
					// On API level 10 and below the custom layout is also assigned directly to the
					// Notification's contentView field.
					if(Build.VERSION.SDK_INT<=10)
					{
						notification.contentView=remoteViews;
					}
					// The id is itemType parsed as an int under one fixed tag, so a new message of
					// the same type replaces the one already shown; two room messages ("1") leave
					// a single notification. An empty type takes the text-message id.
					notificationManager.notify(NOTIFY_TAG, Integer.parseInt(TextUtils.isEmpty(info.itemType) ? PUSH_MSG_TYPE_TEXT : info.itemType),notification);
				}
			});
		} else
		{
			// Without an icon URL the same steps run at once, with the launcher icon as thumbnail.
			KasLog.debug(TAG, "info.messageicon == null");
			remoteViews.setImageViewResource(R.id.iv_thumb, R.drawable.ic_launcher);
			PendingIntent pendingIntent=getContentIntent(context, info);
			if(pendingIntent!=null)
			{
				builder.setContentIntent(pendingIntent);
			}
			Notification notification=builder.build();
			notification.icon = R.drawable.ic_launcher;
			if(Build.VERSION.SDK_INT<=10)
			{
				notification.contentView=remoteViews;
			}
			// Same id rule as in the image callback: one notification per itemType under
			// NOTIFY_TAG.
			notificationManager.notify(NOTIFY_TAG, Integer.parseInt(TextUtils.isEmpty(info.itemType) ? PUSH_MSG_TYPE_TEXT : info.itemType),notification);
		}
	}

	/**
	 * Each builder below wraps an ACTION_VIEW intent on a URI from KasUtil with
	 * FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from a receiver context. All
	 * use request code 0 and no flags, so an earlier PendingIntent whose intent has the same
	 * action and URI is reused as is, extras included.
	 */
	private PendingIntent getMainPendingIntent(Context context,MessageInfo info)
	{
		Uri uri = KasUtil.getMainPageUri();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return contentIntent;
	}

	private PendingIntent getRoomPendingIntent(Context context,MessageInfo info)
	{
		Uri uri = KasUtil.getRoomUri(info.itemId);//房间
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The room, profile and video intents also carry the _fromView extra; the zone, list and
		// H5 intents do not.
		intent.putExtra("_fromView","21");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return contentIntent;
	}

	private PendingIntent getUserProfilePendingIntent(Context context,MessageInfo info)
	{
		Uri uri = KasUtil.getUserProfileUri(info.itemId);//个人主页
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("_fromView","21");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return contentIntent;
	}

	private PendingIntent getVideoPendingIntent(Context context,MessageInfo info)
	{
		Uri uri = KasUtil.getVideoUri(info.itemId);//视频
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("_fromView", "21");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return contentIntent;
	}

	private PendingIntent getGameZonePendingIntent(Context context,MessageInfo info)
	{
		Uri uri = KasUtil.getGameZoneUri(info.itemId);//游戏专区
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return contentIntent;
	}

	private PendingIntent getListPendingIntent(Context context,MessageInfo info)
	{
		// The list target is built from itemId together with itemTitle.
		Uri uri = KasUtil.getListUri(info.itemId, info.itemTitle);//直播列表
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return contentIntent;
	}

	private PendingIntent getH5PendingIntent(Context context,MessageInfo info)
	{
		// H5 targets use linkUrl rather than itemId, plus itemTitle.
		Uri uri = KasUtil.getH5Uri(info.linkUrl, info.itemTitle);//H5活动
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return contentIntent;
	}

	/**
	 * Maps itemType to a tap target and returns null only when itemType is null, in which case
	 * notifyMsg posts without a content intent. Example: itemType "2" opens the video URI for
	 * itemId, while "7" reaches the final else and opens the main page.
	 */
	private PendingIntent getContentIntent(Context context,MessageInfo info)
	{
		PendingIntent contentIntent=null;
		if(info.itemType!=null)
		{
			if(TextUtils.isEmpty(info.itemType))
			{
				//主页
				contentIntent=getMainPendingIntent(context,info);
			}
			else if (info.itemType.equals(PUSH_MSG_TYPE_ROOM))
			{
				//房间
				contentIntent=getRoomPendingIntent(context, info);
			}
			else if (info.itemType.equals(PUSH_MSG_TYPE_USERPROFILE))
			{
				//个人主页
				contentIntent=getUserProfilePendingIntent(context,info);
			}
			else if (info.itemType.equals(PUSH_MSG_TYPE_TEXT))
			{
				//文本消息
				contentIntent=getMainPendingIntent(context,info);
			}
			else if (info.itemType.equals(PUSH_MSG_TYPE_VIDEO))
			{
				//视频
				contentIntent=getVideoPendingIntent(context,info);
			}
			else if (info.itemType.equals(PUSH_MSG_TYPE_ZONE))
			{
				//游戏专区
				contentIntent=getGameZonePendingIntent(context,info);
			}
			else if (info.itemType.equals(PUSH_MSG_TYPE_LIST))
			{
				//直播列表
				contentIntent=getListPendingIntent(context,info);
			}
			else if (info.itemType.equals(PUSH_MSG_TYPE_H5))
			{
				//H5活动
				contentIntent=getH5PendingIntent(context,info);
			}
			else if (info.itemType.equals(PUSH_MSG_TYPE_AD))
			{
				//广告
				Uri uri = Uri.parse(info.linkUrl);
				// Ads open linkUrl directly, but only if some installed activity can handle it;
				// otherwise the tap goes to the main page.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				boolean bFound=KasUtil.hasActivityForIntent(context, browserIntent);
				if(bFound)
				{
					contentIntent = PendingIntent.getActivity(context, 0, browserIntent, 0);
				}
				else
				{
					contentIntent=getMainPendingIntent(context,info);
				}
			}
			else
			{
				//不能处理的情况，主页处理
				contentIntent=getMainPendingIntent(context,info);
			}
		}
		return contentIntent;
	}
	/**
	 * Formats epoch milliseconds as a local clock time without the date, following the device's
	 * 12/24-hour setting. Example: 14:05:37 local time gives "14:05" in 24-hour mode and "PM 2:05"
	 * with fmtUp in an English locale.
	 */
	private String formatTime(Context context,long sTime)
	{
		Time time= new Time();
		time.set(sTime);
		time.second=0;
		// The Date constructor takes the year minus 1900 and a 0-based month, which matches Time's
		// month field; seconds are dropped.
		Date date=new Date(time.year - 1900, time.month, time.monthDay, time.hour, time.minute, 0);
		final String fmtUp = "a h:mm";
		final String fmt24 = "H:mm";
		final String fmt = DateFormat.is24HourFormat(context) ? fmt24 : fmtUp;
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		return format.format(date);
	}
}
