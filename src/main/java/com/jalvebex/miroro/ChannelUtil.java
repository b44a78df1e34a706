/*
 * Static hooks for the distribution channel. The lifecycle and SDK-init hooks do nothing, and
 * payments forward to PayManager with two empty leading arguments. Crash reporting is configured
 * from the stored channel and the app version. getChannel reads the channel from the name of a ZIP
 * entry inside the installed APK.
 */
package com.jalvebex.miroro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.pay.PayManager;
import com.jalvebex.pay.PayParams;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

public class ChannelUtil {

	public static String getDefaultChannel() {
		return "official";
	}
    public static void onActivityCreated(Activity activity)
    {
    }

    public static void onActivityStarted(Activity activity)
    {
    }

    public static void onActivityResumed(Activity activity)
    {
    }

    public static void onActivityPaused(Activity activity)
    {
    }

    public static void onActivityStopped(Activity activity)
    {
    }

    public static void onActivitySaveState(Activity activity)
    {
    }

    public static void onActivityDestroyed(Activity activity)
    {
    }

    public static void onNewIntent(Intent intent)
    {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

	public static void initSdk(Context context, String deviceID, String androidimei, String mac) {
	}

	public static void pay(String price, String productInfo, String name, String phoneNumber, Context context, PayParams params, String orderNo, String orderNote, String callbackurl, String returnurl) {
		PayManager.pay("", "", price, productInfo, name, phoneNumber, context, params, orderNo, orderNote, callbackurl, returnurl);
	}

	public static void initBugly2()
	{
		Logger.debug("ChannelDef", "initBugly()<----");
		// KasConfigManager.application is set at the start of MiroRoTVApp.onCreate, which calls
		// this method afterwards, only when not in debug.
		Application application = KasConfigManager.application;
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
		strategy.setAppChannel(LoginHelper.getChannel(application));//设置渠道
		strategy.setAppVersion(DeviceUtils.getVersionName(KasConfigManager.application));        //App的版本
		strategy.setAppReportDelay(5000);
		CrashReport.initCrashReport(application, "", false, strategy);
		Logger.debug("ChannelDef", "initBugly()---->");
	}

	/**
	 * A null context falls back to the application context. A missing or empty channel becomes
	 * "100".
	 */
	public static String getChannel(Context context){
		if(context == null){
			context = KasConfigManager.application.getApplicationContext();
		}
		String channel = readChannelFromApk(context,"cschannel");
		if(StringUtils.isEmpty(channel)){
			channel = "100";
		}
		return channel;
	}

	/**
	 * Scans the APK's entries for the first one whose name starts with the prefix. An IOException
	 * leaves the channel empty, and the archive is closed in every case.
	 */
	private static String readChannelFromApk(Context context, String channelPrefix) {
		String channel = "";
		String apkPath = context.getApplicationInfo().sourceDir;
		String prefix = channelPrefix + "";
		ZipFile apkFile = null;
		try {
			apkFile = new ZipFile(apkPath);
			Enumeration<?> entries = apkFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry)entries.nextElement();
				String entryName = ze.getName();
				if (entryName.startsWith(prefix)){
					channel = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (apkFile != null) {
				try {
					apkFile.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns everything after the first underscore, as long as the name splits into at least
		// two parts: "cschannel_209" gives "209" and "cschannel_a_b" gives "a_b". A name with no
		// underscore gives "".
		return channel.split("_").length >= 2 ? channel.substring(channel.split("_")[0].length()+1) : "";
	}

}
