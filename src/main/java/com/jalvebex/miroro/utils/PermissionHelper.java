/*
 * Reports whether the app holds a given permission, choosing the support-library check by platform
 * level.
 */
package com.jalvebex.miroro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionHelper 
{
	public static boolean hasPermission(Context con, String permission)
	{
		boolean hasPermission = false;
		// From API 23, PermissionChecker is used, which also takes app-op state into account;
		// older levels use ContextCompat's plain grant check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int res = PermissionChecker.checkSelfPermission(con, permission);
			hasPermission = res == PermissionChecker.PERMISSION_GRANTED;
		}else {
			int res = ContextCompat.checkSelfPermission(con, permission);
			hasPermission = res == PackageManager.PERMISSION_GRANTED;
		}
		return hasPermission;
	}
}
