/*
 * Static helpers around MiPushClient, all using the application context held by KasConfigManager.
 * registerMiPush starts registration only when notification subscription is enabled in
 * preferences, or else unregisters. setUserAccount replaces every bound account with one user ID,
 * and registerTopics subscribes the release or the beta topic depending on the configured server
 * URL and drops the other. The registration result arrives later in
 * MiMessageReceiver.onCommandResult, which then calls registerTopics and setUserAccount.
 */
package com.jalvebex.miroro.msgpush;

import android.text.TextUtils;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushUtil
{
	private static final String TAG = "MiPushUtil";

	/**
	 * 注册小米推送
	 *
	 * @param bLogin true-注册推送，false-注销推送
	 */
	public static void registerMiPush(boolean bLogin)
	{
		KasLog.debug(TAG, "registerMiPush:" + bLogin);
		if (bLogin)
		{
			boolean bRel = PrefsManager.getInstance().isSubscribeNotify();
			if (bRel)
			{
				KasLog.debug(TAG, "registerMiPush true : success");
				MiPushClient.registerPush(KasConfigManager.application, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
			}
		} else
		{
			KasLog.debug(TAG, "registerMiPush false : success");
			MiPushClient.unregisterPush(KasConfigManager.application);
		}
	}

	public static void clearAliases()
	{
		// Unsets each account the client reports; a null list means there is nothing to remove.
		List<String> liAliases = MiPushClient.getAllUserAccount(KasConfigManager.application);
		if (liAliases != null)
		{
			for (int i = 0; i < liAliases.size(); i++)
			{
				MiPushClient.unsetUserAccount(KasConfigManager.application, liAliases.get(i), null);
			}
		}
	}

	public static void setUserAccount(String sUserID)
	{
		KasLog.debug(TAG, "setUserAccount :" + sUserID);
		if (!TextUtils.isEmpty(sUserID))
		{
			// Old accounts are removed before binding so the device stays tied to one user; an
			// empty ID changes nothing.
			clearAliases();
			MiPushClient.setUserAccount(KasConfigManager.application, sUserID, null);
		}
	}

	/**
	 * 非正式服务器使用beta主题，正式服务器使用正式主题
	 */
	public static void registerTopics()
	{
		boolean bTestMode=false;
		// Any server URL lacking the production host marker counts as test, and a null URL counts
		// as production. The opposite topic is unsubscribed so a device moved between servers does
		// not stay on both.
		if(MyHttpMgr.serverUrl!=null && !MyHttpMgr.serverUrl.contains("api.app.example/"))
		{
			bTestMode=true;
		}
		if(bTestMode)
		{
			KasLog.debug(TAG, "registerMiPushTopic : beta");
			MiPushClient.unsubscribe(KasConfigManager.application, "com.jalvebex.miroro.topic", null);
			MiPushClient.subscribe(KasConfigManager.application, "com.jalvebex.miroro.topicbeta", null);
		}
		else
		{
			KasLog.debug(TAG, "registerMiPushTopic : rc");
			MiPushClient.unsubscribe(KasConfigManager.application, "com.jalvebex.miroro.topicbeta", null);
			MiPushClient.subscribe(KasConfigManager.application, "com.jalvebex.miroro.topic", null);
		}
	}

}
