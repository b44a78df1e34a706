/*
 * Static helpers around the push client: register or unregister the app, bind exactly one user
 * account, and subscribe to the release or beta topic. All calls use the application context from
 * KasConfigManager.
 */
package com.jalvebex.miroro.toolkit.msgpush;

import android.text.TextUtils;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import tv.miroro.zues.utils.Logger;

public class MiPushHelper {
	/**
	 * Registration needs both true here and the user's notification-subscribe preference, while
	 * unregistering runs on false whatever that preference is.
	 */
	public static void registerMiPush(boolean register) {
		Logger.debug("MiPushUtil", "registerMiPush:" + register);
		if (register) {
			boolean onPush = PrefsManager.getInstance().isSubscribeNotify();
			if (onPush) {
				Logger.debug("MiPushUtil", "registerMiPush true : success");
				MiPushClient.registerPush(KasConfigManager.application, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
			}
		} else {
			Logger.debug("MiPushUtil", "registerMiPush false : success");
			MiPushClient.unregisterPush(KasConfigManager.application);
		}
	}

	/**
	 * Unsets every account currently bound to this device.
	 */
	public static void clearAliases() {
		List<String> aliases = MiPushClient.getAllUserAccount(KasConfigManager.application);
		if (aliases != null) {
			for (int i = 0; i < aliases.size(); i++) {
				MiPushClient.unsetUserAccount(KasConfigManager.application, aliases.get(i), null);
			}
		}
	}

	public static void setUserAccount(String userID) {
		Logger.debug("MiPushUtil", "setUserAccount :" + userID);
		if (!TextUtils.isEmpty(userID)) {
			// Clearing first leaves the new userID as the only bound account; an empty ID changes
			// nothing.
			clearAliases();
			MiPushClient.setUserAccount(KasConfigManager.application, userID, null);
		}
	}

	/**
	 * The beta and release topics are exclusive: the one that applies is subscribed and the other
	 * unsubscribed. A null baseUrl counts as release.
	 */
	public static void registerMiPushTopic() {
		// any API host other than the release one counts as beta
		boolean beta = ApiClient.baseUrl != null && !ApiClient.baseUrl.contains("api.live.example");
		if (beta) {
			Logger.debug("MiPushUtil", "registerMiPushTopic : beta");
			MiPushClient.unsubscribe(KasConfigManager.application,"com.jalvebex.miroro.topic",null);
			MiPushClient.subscribe(KasConfigManager.application, "com.jalvebex.miroro.topicbeta", null);
		} else {
			Logger.debug("MiPushUtil", "registerMiPushTopic : rc");
			MiPushClient.unsubscribe(KasConfigManager.application, "com.jalvebex.miroro.topicbeta", null);
			MiPushClient.subscribe(KasConfigManager.application, "com.jalvebex.miroro.topic", null);
		}
	}
}
