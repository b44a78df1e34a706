package com.tm.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 按已启动的 Activity 数判断应用切到前台或后台
 */
public class EasyBackForegroundSwitch implements Application.ActivityLifecycleCallbacks {

	public interface OnBackForegroundSwitchListener {
		void onForegroundActivity();

		void onBackgroundActivity();
	}

	private static EasyBackForegroundSwitch instance;

	private int startedCount = 0;

	private OnBackForegroundSwitchListener listener;

	public static synchronized EasyBackForegroundSwitch init(Application application) {
		if (instance == null) {
			instance = new EasyBackForegroundSwitch();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public void setLisenter(OnBackForegroundSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (startedCount++ == 0 && listener != null) {
			listener.onForegroundActivity();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (--startedCount == 0 && listener != null) {
			listener.onBackgroundActivity();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
