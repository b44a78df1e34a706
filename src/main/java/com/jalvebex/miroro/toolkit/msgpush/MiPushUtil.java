/*
 * Static helpers around the MiPush client, all acting on KasConfigManager.application. They
 * register or unregister push, replace the bound user account, and choose a topic based on the
 * HTTP base URL. setAccount() unsets every account alias the client reports before setting the new
 * one. registerMiPushTopic() unsubscribes from the other topic before subscribing, so the two
 * topics are switched rather than combined.
 */
package com.jalvebex.miroro.toolkit.msgpush;

import android.text.TextUtils;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushUtil
{
	public static void registerMiPush(boolean register)
	{
		KasLog.info("MiPushUtil", "registerMiPush:" + register);
		if (register)
		{
			// Registration needs a logged-in user; when logged out, a true argument only produces
			// the first log line.
			boolean login = PrefsManager.getInstance().isLoggedIn();
			if (login)
			{
				KasLog.info("MiPushUtil", "registerMiPush true : success");
				MiPushClient.registerPush(KasConfigManager.application, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
			}
		}
		else
		{
			KasLog.info("MiPushUtil", "registerMiPush false : success");
			MiPushClient.unregisterPush(KasConfigManager.application);
		}
	}
	
	public static void clearAliases(){
		List<String> aliases = MiPushClient.getAllUserAccount(KasConfigManager.application);
    	// A null alias list means there is nothing to unset.
    	if (aliases != null)
		{
			for (int i = 0; i < aliases.size(); i++)
			{
				String alias = aliases.get(i);
				MiPushClient.unsetUserAccount(KasConfigManager.application, alias, null);
			}
		}
	}
	
	public static void setAccount(String account)
	{
		KasLog.info("MiPushUtil", "setUserAccount :" + account);
    	// A null or empty account leaves the existing aliases in place.
    	if (!TextUtils.isEmpty(account))
		{
    		clearAliases();
			MiPushClient.setUserAccount(KasConfigManager.application, account, null);
		}
	}
	
	//设置topic
	public static void registerMiPushTopic()
	{
		boolean isBeta;
		// Any non-null base URL without the fixed host string counts as beta; a null base URL
		// takes the regular topic.
		if (MyHttpMgr.baseUrl != null && !MyHttpMgr.baseUrl.contains("api.streaming.example"))
		{
			isBeta = true;
		}
		else 
		{
			isBeta = false;
		}
		if (isBeta)
		{
			KasLog.info("MiPushUtil", "registerMiPushTopic : beta");
			MiPushClient.unsubscribe(KasConfigManager.application, "com.jalvebex.miroro.topic", null);
			MiPushClient.subscribe(KasConfigManager.application, "com.jalvebex.miroro.topicbeta", null);
		}
		else 
		{
			KasLog.info("MiPushUtil", "registerMiPushTopic : rc");
			MiPushClient.unsubscribe(KasConfigManager.application, "com.jalvebex.miroro.topicbeta", null);
			MiPushClient.subscribe(KasConfigManager.application, "com.jalvebex.miroro.topic", null);
		}
	}
}
