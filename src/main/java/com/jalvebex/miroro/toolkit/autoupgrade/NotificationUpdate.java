/*
 * Receives update-check results and download progress through the IUpdateListener callbacks and
 * turns them into a status-bar notification and update dialogs. onResult does not build dialogs
 * itself; it posts a MsgLevel code with the UpdateResponse to the WeakHandler, and the handler
 * callback chooses the dialog. An optional prompt is suppressed when the response's version code
 * matches the one stored in the "Update" SharedPreferences, which is written only when the user
 * ticks the checkbox in the optional dialog. Choosing a download source in any dialog goes to
 * UpdateManager.getInstance().update. After release clears the context, manager and handler,
 * onProgress and onFailed return without doing anything.
 */
package com.jalvebex.miroro.toolkit.autoupgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.WeakHandler;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;

public class NotificationUpdate implements IUpdateListener 
{
	/**
	 * A download URL must start with this prefix before any update dialog is posted; a null URL is
	 * rejected before the prefix test.
	 */
	private static final String urlPrefix = StoragePaths.baseUrl;

	/**
	 * Used for every dialog, string lookup and SharedPreferences access; it is set to null by
	 * release.
	 */
	private Context context = null;
	private NotificationManager notificationManager = null;
	private WeakHandler handler = null;
	
	/**
	 * A null context leaves notificationManager null, so onProgress and onFailed skip all work.
	 */
	public NotificationUpdate(Context context)
	{
		this.context = context;
		
		if(context != null)
		{
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		// Maps MsgLevel codes to UI actions. Each case acts only when obj is an UpdateResponse;
		// instanceof is already false for null. Returning false means the message is not marked as
		// consumed under the Handler.Callback contract.
		this.handler = new WeakHandler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what)
				{
					case MsgLevel.MSG_NEW_VERSION_FOUND:
					{
						if(msg.obj != null && msg.obj instanceof UpdateResponse)
						{
							UpdateResponse response = (UpdateResponse)msg.obj;
							showUpdateDialog(response);
						}
						break;
					}
					case MsgLevel.MSG_MANDATORY_UPDATE:
					{
						if(msg.obj != null && msg.obj instanceof UpdateResponse)
						{
							UpdateResponse response = (UpdateResponse)msg.obj;
							showMandatoryUpdateDialog(response);
						}
						
						break;
					}
					case MsgLevel.MSG_WARNING:
					{
						if(msg.obj != null && msg.obj instanceof UpdateResponse)
						{
							UpdateResponse response = (UpdateResponse)msg.obj;
							showWarningDialog(response);
						}
						break;
					}
					// The toast shows the response's message text, not a fixed string.
					case MsgLevel.MSG_TOAST:
					{
						if(msg.obj != null && msg.obj instanceof UpdateResponse)
						{
							UpdateResponse response = (UpdateResponse)msg.obj;
							String toast = response.getMessage();
							showToast(toast);
						}
						break;
					}
					// MSG_NO_UPDATE, posted by onResult for result 3, arrives here and shows
					// nothing.
					default:
					{
						break;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void onProgress(int progress) 
	{
		if(notificationManager != null && context != null)
		{
			if(progress == 100)
			{
				notificationManager.cancel(1);
			}
			else
			{
				Notification notification = new Notification();
				notification.icon = android.R.drawable.stat_sys_download;
				// Marks the notification as ongoing, so it stays in the shade while the download
				// runs.
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				
				RemoteViews mContentView = new RemoteViews("com.jalvebex.miroro",R.layout.status_bar_ongoing_event_progress_bar);
				// The layout's cancel icon is hidden, so the notification offers no way to stop
				// the download.
				mContentView.setViewVisibility(R.id.iv_cancel, View.GONE);
				mContentView.setTextViewText(R.id.title, context.getString(R.string.update_notification_titile));
				mContentView.setProgressBar(R.id.progress_bar, 100, progress, false);
				mContentView.setTextViewText(R.id.progress_text, progress  + "%");
				mContentView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);
				
				notification.contentView = mContentView;
				
				// contentIntent wraps an Intent with no target component.
				Intent nullIntent = new Intent();
				notification.contentIntent = PendingIntent.getService(context, 0, nullIntent, 0);
				
				if(notificationManager != null)
				{
					notificationManager.notify(1, notification);
				}
			}
			
			KasLog.info("NotificationUpdate", "download progress:" + progress);
		}
	}

	@Override
	public void onFailed() 
	{
		if(context != null && notificationManager != null)
		{
			try
			{
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				
				Intent nullIntent = new Intent();
				PendingIntent intent = PendingIntent.getService(context, 0, nullIntent, 0);

				mBuilder.setContentTitle(context.getString(R.string.update_notification_titile))
				.setContentText(context.getString(R.string.notification_download_failed))
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentIntent(intent);
				
				notificationManager.notify(1, mBuilder.build());
				
				KasLog.info("NotificationUpdate", "download failed");
			}
			catch (Exception e) 
			{
				KasLog.error("NotificationUpdate", "onFailed e=" + e.toString());
			}
		}
	}

	@Override
	public void onResult(int result, UpdateResponse data) 
	{
		switch (result)
		{
			case 0:
			{
				if(data != null)
				{
					String message = data.getMessage();
					String level = data.getLevel();
					String notifyId = data.getNotifyId();
					// The level rules apply only when message, level and notifyId are all
					// non-empty. If any one is missing, the code falls back to the plain
					// optional-update check in the else branch.
					if(message != null && message.length() != 0 && level != null && level.length() != 0 && notifyId != null &&  notifyId.length() != 0)
					{
						String savedNotify = this.getNotifyIdFromPreferences();
						if (savedNotify != null && savedNotify.length()>0) 
						{
							KasUtil.parseInt(savedNotify);
						}
						KasUtil.parseInt(notifyId);
						// A level that parses to 0 marks a mandatory update. That path skips the
						// saved-version check, so the user cannot suppress it.
						if(KasUtil.parseInt(level) == 0)
						{
							//mandatory update
							if(data.getDownloadUrl() != null 
								&& data.getDownloadUrl().startsWith(NotificationUpdate.urlPrefix))
							{
								Message msg = new Message();
								msg.what = MsgLevel.MSG_MANDATORY_UPDATE;
								msg.obj = data;
								handler.sendMessage(msg);
							}
						}
						else
						{
							// The comparison ignores case and is made against the code stored by
							// saveVersionCode. When nothing is stored the getter returns null,
							// equalsIgnoreCase(null) is false, and the prompt is posted.
							if(data.getDownloadUrl() != null 
									&& data.getDownloadUrl().startsWith(NotificationUpdate.urlPrefix)
									&& data.getVersionCode() != null 
									&& !data.getVersionCode().equalsIgnoreCase(this.getVersionCodeFromPreferences()))
							{
								Message msg = new Message();
								msg.what = MsgLevel.MSG_NEW_VERSION_FOUND;
								msg.obj = data;
								handler.sendMessage(msg);
							}
							// The notify id is saved for every non-mandatory level, whether or not
							// a dialog was posted.
							this.saveNotifyId(notifyId);
						}
					}
					else
					{
						if(data.getDownloadUrl() != null 
								&& data.getDownloadUrl().startsWith(NotificationUpdate.urlPrefix)
								&& data.getVersionCode() != null 
								&& !data.getVersionCode().equalsIgnoreCase(this.getVersionCodeFromPreferences()))
						{
							Message msg = new Message();
							msg.what = MsgLevel.MSG_NEW_VERSION_FOUND;
							msg.obj = data;
							handler.sendMessage(msg);
						}
					}
				}	
				else
				{
					KasLog.error("NotificationUpdate", "response==null");
				}
				break;
			}
			case 3:
			{
				Message msg = new Message();
				msg.what = MsgLevel.MSG_NO_UPDATE;
				handler.sendMessage(msg);
				break;
			}
			default:
			{
				break;
			}	
		}
	}
	
	private void showUpdateDialog(UpdateResponse data) 
	{		
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
		View view = (LayoutInflater.from(context)).inflate(R.layout.new_update_dlg_layout, null);
		if (view != null) 
		{
			final UpdateResponse response = data;
			String version = response.getVersion();
			final String versionCode = response.getVersionCode();
			String changeLog = response.getChangeLog();
			ArrayList <UpdateResponse.MarketItem> marketItems = response.getMarketItems();			
			
			//更新对话		
			TextView textUpdateTitle = (TextView) view.findViewById(R.id.text_update_title);
			TextView textUpdateChangeLog = (TextView) view.findViewById(R.id.text_update_change_log);
			// The change-log scroll area is hidden when the text is null or the TextView is
			// missing from the layout.
			if(textUpdateChangeLog != null && changeLog != null)
			{
				textUpdateChangeLog.setText(changeLog);
			}
			else
			{
				view.findViewById(R.id.sv_changelog).setVisibility(View.GONE);
			}

			boolean bUpdateNow = false;
			if (marketItems != null && marketItems.size() > 0) {
				LinearLayout linearlayoutmarket = (LinearLayout) view.findViewById(R.id.ll_market);
				linearlayoutmarket.setVisibility(View.VISIBLE);
				int nSize = marketItems.size();
				for (int index = 0; index < nSize; index++) {
					UpdateResponse.MarketItem item = marketItems.get(index);

					View v = createMarketItemView(context, item, dialog);
					// An item with a null name gets no view (createMarketItemView returns null),
					// and then no divider is added either. The divider height comes from
					// subc_clist_h_def.
					if (v != null) {
						linearlayoutmarket.addView(v);
						View viewDevide = new View(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								context.getResources().getDimensionPixelSize(R.dimen.subc_clist_h_def));
						viewDevide.setLayoutParams(params);
						linearlayoutmarket.addView(viewDevide);
					}
				}
				// from Kas
				UpdateResponse.MarketItem item = response.new MarketItem();
				item.name = "com.jalvebex.miroro";
				item.description = context.getString(R.string.download_fromkas);
				linearlayoutmarket.addView(createMarketItemView(context, item, dialog));
			} else {
				bUpdateNow = true;
			}
			CheckBox cbUpate = (CheckBox) view.findViewById(R.id.cb_update);
			final CheckBox checkBox = cbUpate;
			Button btnLeft = (Button) view.findViewById(R.id.btn_left);
			Button btnRight = (Button) view.findViewById(R.id.btn_right);
			btnRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (checkBox != null) {
						if (checkBox.isChecked()) {
							saveVersionCode(versionCode);
						}
					}

					dialog.dismiss();
				}
			});
			if (bUpdateNow) {
				textUpdateTitle.setText(context.getString(R.string.update_dialog_msg, version));
				btnLeft.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// If UpdateManager has no instance, the click does nothing and the dialog
						// stays open.
						if (UpdateManager.getInstance() != null) {
							if (UpdateManager.getInstance() != null) {
								UpdateResponse.MarketItem item = response.new MarketItem();
								item.name = "com.jalvebex.miroro";
								item.description = context.getString(R.string.download_fromkas);
								UpdateManager.getInstance().update(item);
							}

							if (checkBox != null) {
								if (checkBox.isChecked()) {
									saveVersionCode(versionCode);
								}
							}
							dialog.dismiss();
						}
					}
				});
			} else {
				textUpdateTitle.setText(context.getString(R.string.update_dialog_msg2, version));
				btnLeft.setVisibility(View.GONE);
			}
			
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
			// The dialog is 80% of the screen width, truncated toward zero; a 1080 px wide screen
			// gives 864 px. Touching outside does not close it, but the back key can still cancel
			// it.
			int nWidth = (int) (AppUtils.getScreenSize(context).x * 0.8);
			dialog.setContentView(view, new ViewGroup.LayoutParams(nWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	
	private void showMandatoryUpdateDialog(UpdateResponse data)
	{
		KasLog.info("NotificationUpdate", "showMandatoryUpdateDialog");
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
		View view = (LayoutInflater.from(context)).inflate(R.layout.new_update_dlg_layout, null);
		if (view != null) 
		{
			final UpdateResponse response = data;
			String version = response.getVersion();
			response.getVersionCode();
			String changeLog = response.getChangeLog();
			// For example, change log "Fixes" and message "Required" become "Fixes\nRequired".
			// With no change log, the message alone is shown.
			if (!KasUtil.isEmpty(response.getMessage())) {
				if (changeLog != null) {
					changeLog = changeLog + '\n' + response.getMessage();
				} else {
					changeLog = response.getMessage();
				}
			}
			
			ArrayList <UpdateResponse.MarketItem> marketItems = response.getMarketItems();			
			
			//更新对话		
			TextView textUpdateTitle = (TextView) view.findViewById(R.id.text_update_title);
			TextView textUpdateChangeLog = (TextView) view.findViewById(R.id.text_update_change_log);
			if(textUpdateChangeLog != null && changeLog != null)
			{
				textUpdateChangeLog.setText(changeLog);
			}
			else
			{
				view.findViewById(R.id.sv_changelog).setVisibility(View.GONE);
			}

			boolean bUpdateNow = false;
			if (marketItems != null && marketItems.size() > 0) 
			{
			    LinearLayout linearlayoutmarket = (LinearLayout) view.findViewById(R.id.ll_market);
				linearlayoutmarket.setVisibility(View.VISIBLE);
				int nSize = marketItems.size();
				for(int index = 0; index < nSize; index++) {
					UpdateResponse.MarketItem item = marketItems.get(index);

					View v = createMarketItemView(context, item, dialog);
					if (v != null) 
					{
						linearlayoutmarket.addView(v);
						View viewDevide = new View(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								context.getResources().getDimensionPixelSize(R.dimen.subc_clist_h_def));
						viewDevide.setLayoutParams(params);
						linearlayoutmarket.addView(viewDevide);
					}
				}
				//from Kas
				UpdateResponse.MarketItem item = response.new MarketItem();
				item.name = "com.jalvebex.miroro";
				item.description = context.getString(R.string.download_fromkas);
				linearlayoutmarket.addView(createMarketItemView(context, item, dialog));
			}
			else
			{
			    bUpdateNow = true;
			}

			CheckBox cbUpate = (CheckBox) view.findViewById(R.id.cb_update);
			cbUpate.setVisibility(View.GONE);
			Button btnLeft = (Button) view.findViewById(R.id.btn_left);		
			Button btnRight = (Button) view.findViewById(R.id.btn_right);
			// context must be an Activity here, or the cast throws ClassCastException. The dialog
			// is dismissed before the Activity finishes.
			btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					dialog.dismiss();
					//退出整个App
					((Activity)context).finish();
				}
			});
			
			if(bUpdateNow)
			{
				textUpdateTitle.setText(context.getString(R.string.update_dialog_msg, version));
				// This path starts the built-in download and closes the dialog but leaves the
				// Activity running.
				btnLeft.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (UpdateManager.getInstance() != null) 
						{
							if (UpdateManager.getInstance() != null)
							{
								UpdateResponse.MarketItem item = response.new MarketItem();
								item.name = "com.jalvebex.miroro";// 跳转到后台下载
								item.description = context.getString(R.string.download_fromkas);
								UpdateManager.getInstance().update(item);
							}
							dialog.dismiss();
						}
					}
				});
			}
			else
			{
				textUpdateTitle.setText(context.getString(R.string.update_dialog_msg2, version));
				btnLeft.setVisibility(View.GONE);
			}

            dialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
			int nWidth = (int)(AppUtils.getScreenSize(context).x * 0.8);
			dialog.setContentView(view, new ViewGroup.LayoutParams(nWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(false);
			// Cancelling with back also finishes the Activity, so the screen cannot be used
			// without updating.
			dialog.setOnCancelListener( new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
					//退出整个App
					((Activity)context).finish();
				}
				
			});
			
			dialog.show();
		}
	}
	
	private void showWarningDialog(UpdateResponse data)
	{
		KasLog.info("NotificationUpdate", "showWarningDialog");
		// A missing message leaves nothing to show, so no dialog is built.
		if(data == null || data.getMessage() == null)
		{
			return;
		}
		
		final UpdateResponse response = data;

        Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
        View view = (LayoutInflater.from(context)).inflate(R.layout.update_dialog, null);
		if(view != null)
		{			
			//提示对话		
			TextView textUpdateTitle = (TextView) view.findViewById(R.id.text_update_title);
			textUpdateTitle.setVisibility(View.GONE);
			TextView textUpdateChangeLog = (TextView) view.findViewById(R.id.text_update_change_log);
			textUpdateChangeLog.setText(data.getMessage());
			dialog.setContentView(view);
			CheckBox cbUpate = (CheckBox) view.findViewById(R.id.cb_update);
			cbUpate.setVisibility(View.GONE);
			Button btnLeft = (Button) view.findViewById(R.id.btn_left);
			Button btnRight = (Button) view.findViewById(R.id.btn_right);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(response.getDownloadUrl() != null 
							&& response.getDownloadUrl().startsWith(NotificationUpdate.urlPrefix)
							&& response.getVersionCode() != null 
							&& !response.getVersionCode().equalsIgnoreCase(NotificationUpdate.this.getVersionCodeFromPreferences()))
					{
						Message msg = new Message();
						msg.what = MsgLevel.MSG_NEW_VERSION_FOUND;
						msg.obj = response;
						handler.sendMessage(msg);
					}
					dialog.dismiss();
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(response.getDownloadUrl() != null 
							&& response.getDownloadUrl().startsWith(NotificationUpdate.urlPrefix)
							&& response.getVersionCode() != null 
							&& !response.getVersionCode().equalsIgnoreCase(NotificationUpdate.this.getVersionCodeFromPreferences()))
					{
						Message msg = new Message();
						msg.what = MsgLevel.MSG_NEW_VERSION_FOUND;
						msg.obj = response;
						handler.sendMessage(msg);
					}
					
					dialog.dismiss();
				}
			});
					
			// The cancel path does not dismiss explicitly, because a Dialog closes itself when
			// cancelled; it only re-posts the update check.
			dialog.setOnCancelListener( new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if(response.getDownloadUrl() != null 
							&& response.getDownloadUrl().startsWith(NotificationUpdate.urlPrefix)
							&& response.getVersionCode() != null 
							&& !response.getVersionCode().equalsIgnoreCase(NotificationUpdate.this.getVersionCodeFromPreferences()))
					{
						Message msg = new Message();
						msg.what = MsgLevel.MSG_NEW_VERSION_FOUND;
						msg.obj = response;
						handler.sendMessage(msg);
					}
				}
				
			});
						
			dialog.show();
		}
	}
	
	private void showToast(String toast)
	{
		KasLog.info("NotificationUpdate", "showWarningDialog");
		if(toast != null)
		{
			Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * The 'what' codes shared by onResult, showWarningDialog and the handler switch; each value
	 * must stay distinct.
	 */
	private static class MsgLevel
	{
		public static final int MSG_NEW_VERSION_FOUND = 1;
		public static final int MSG_NO_UPDATE = 2;
		public static final int MSG_MANDATORY_UPDATE = 3;
		public static final int MSG_WARNING = 4;
		public static final int MSG_TOAST = 5;
	}
	
	@SuppressLint("CommitPrefEdits") 
	private void saveVersionCode(String versionCode)
	{
		KasLog.info("NotificationUpdate", "writePreferences");
		SharedPreferences sharedPre = context.getSharedPreferences("Update",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("VersionCode",versionCode);
		editor.commit();
	}
	
	private String getVersionCodeFromPreferences()
	{
		KasLog.info("NotificationUpdate", "getVersionCodeByPreferences");
		String version = null;
		SharedPreferences sharedPre = context.getSharedPreferences("Update",Context.MODE_PRIVATE);
		if(sharedPre != null && sharedPre.getString("VersionCode", null) != null)
		{
			version = sharedPre.getString("VersionCode", null);
		}
		
		KasLog.info("NotificationUpdate", "getVersionCodeByPreferences:" + version);
		
		return version;
	}
	
	@SuppressLint("CommitPrefEdits") 
	private void saveNotifyId(String id)
	{
		KasLog.info("NotificationUpdate", "writeNotifyID2SP");
		SharedPreferences sharedPre = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("notifyid",id);
		editor.commit();
	}
	
	private String getNotifyIdFromPreferences()
	{
		KasLog.info("NotificationUpdate", "getNotifyIDFromSP");
		String id = null;
		SharedPreferences sharedPre = context.getSharedPreferences("Update",Context.MODE_PRIVATE);
		if(sharedPre != null)
		{
			id = sharedPre.getString("notifyid", null);
		}
		
		KasLog.info("NotificationUpdate", "getNotifyIDFromSP: " + id);
		
		return id;
	}
	
	public void release()
	{
		if(handler != null)
		{
			handler = null;
		}
		if(notificationManager != null)
		{
			notificationManager = null;
		}
		if(context != null)
		{
			context = null;
		}
	}
	
	private View createMarketItemView(Context context, UpdateResponse.MarketItem item, final Dialog dialog) 
	{
		View view = null;
		if (item == null || item.name == null) 
		{
			return view;
		}
		view = LayoutInflater.from(context).inflate(R.layout.updatedlg_market_item, null);

		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		param.height = (int) context.getResources().getDimension(R.dimen.subc_list_item_height_setting);
		view.setLayoutParams(param);
		view.setTag(item);

		TextView textItemTitle = (TextView) view.findViewById(R.id.tv_name);
		textItemTitle.setText(item.description);

		FrescoThumbnailView imageView = (FrescoThumbnailView) view.findViewById(R.id.iv_icon);
		String url = item.thumbnail;
		// The thumbnail may be null; default_maket is the placeholder drawable.
		imageView.loadImage(url, KasUtil.getThumbnailUrl(url), R.drawable.default_maket);

		ImageView arrowImageView = (ImageView) view.findViewById(R.id.iv_arrow_icon);
		// The built-in entry, matched by its name, gets no arrow icon.
		if (item.name.equals("com.jalvebex.miroro")) 
		{
			arrowImageView.setVisibility(View.GONE);
		}

		view.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				UpdateResponse.MarketItem marketItem = (UpdateResponse.MarketItem) v.getTag();
				UpdateManager.getInstance().update(marketItem);
				dialog.dismiss();
			}
		});
		return view;
	}	
}
