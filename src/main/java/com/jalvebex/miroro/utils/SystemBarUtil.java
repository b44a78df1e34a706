/*
 * Reads system bar sizes from the platform's own dimension resources by name, and can make the
 * status bar translucent. The navigation bar measurements first ask hasNavigationBar, which
 * combines the platform config flag, a reflective hasSmartBar check and the qemu.hw.mainkeys
 * system property. They return 0 when no bar is detected.
 */
package com.jalvebex.miroro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SystemBarUtil 
{

	/**
	 * 让页面内容延伸到透明的状态栏下面
	 */
	public static void init(Activity activity)
	{
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/**
	 * 获取屏幕底部 NavigationBar 的高度
	 */
	public static int getNavigationBarHeight(Context context)
	{
		if (!hasNavigationBar(context))
		{
			return 0;
		}
		String keyHeight = "navigation_bar_height";
		return getDimenSize(context, keyHeight);
	}

	/**
	 * 获取屏幕右侧 NavigationBar 的宽度
	 */
	public static int getNavigationBarWidth(Context context)
	{
		if (!hasNavigationBar(context))
		{
			return 0;
		}
		String keyWidth = "navigation_bar_width";
		return getDimenSize(context, keyWidth);
	}

	/**
	 * 获取屏幕顶部 StatusBar 的高度
	 */
	public static int getStatusBarHeight(Context context)
	{
		String keyHeight = "status_bar_height";
		return getDimenSize(context, keyHeight);
	}

	private static boolean hasNavigationBar(Context context)
	{
		boolean hasBar = false;
		// Below API 14, no bar is assumed.
		if (Build.VERSION.SDK_INT >= 14)// 4.0
		{
			Resources res = context.getResources();
			int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
			if (id != 0)
			{
				hasBar = res.getBoolean(id);
				// A reported bar is discounted on devices with a SmartBar. Otherwise, on API 19
				// and later, the qemu.hw.mainkeys property overrides the config value: "1" means
				// no bar and "0" means a bar. Any other value, or a failed reflective read, keeps
				// the config value.
				if (hasBar && hasSmartBar())
				{//带 SmartBar 的设备
					hasBar = false;
				}else if (Build.VERSION.SDK_INT >= 19)// 4.4
				{
					String sNavBarOverride = null;
	                try {
	                    Class c = Class.forName("android.os.SystemProperties");
	                    Method m = c.getDeclaredMethod("get", String.class);
	                    m.setAccessible(true);
	                    sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
	                } catch (Throwable e) {
	                	sNavBarOverride = null;
	                }
	                if ("1".equals(sNavBarOverride)) {
	                	hasBar = false;
	                } else if ("0".equals(sNavBarOverride)) {
	                	hasBar = true;
	                }
				}
				
			} else {
				// Without the config resource, a bar is assumed exactly when the device has no
				// permanent menu key.
				boolean hasHomeMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
				hasBar = hasHomeMenuKey ? false : true;
			}
		}
		return hasBar;
	}

	private static boolean hasSmartBar()
	{
		try
		{
			// Build.hasSmartBar is looked up by reflection; if that fails, only the device name
			// "mx2" counts as having one.
			Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e)
		{
			if (Build.DEVICE.equals("mx2"))
			{
				return true;
			} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9"))
			{
				return false;
			}
		}
		return false;
	}

	private static int getDimenSize(Context context, String key)
	{
		Resources res = context.getResources();
		int resourceId = res.getIdentifier(key, "dimen", "android");
		// A missing resource gives id 0, which yields a size of 0 instead of an exception.
		if (resourceId > 0)
		{
			return res.getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
