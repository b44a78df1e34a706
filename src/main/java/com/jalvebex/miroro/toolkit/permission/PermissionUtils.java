/*
 * Static wrappers over the support-library permission calls that PermissionHelper uses: checking a
 * grant, requesting a set of permissions under a request code, and asking whether a rationale
 * should be shown.
 */
package com.jalvebex.miroro.toolkit.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionUtils
{
    private PermissionUtils()
    {
    }

    /**
     * 检查权限permission是否已被授予
     * @param permission 权限
     * @return boolean
     */
    public static boolean hasPermission(Context context, String permission)
    {
            boolean has;
            // From API 23 the check goes through PermissionChecker, below that through
            // ContextCompat; in both cases only PERMISSION_GRANTED counts as granted.
            if (Build.VERSION.SDK_INT >= 23)
            {
                has = PermissionChecker.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
            }else {
                has = ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
            }
            return has;
    }

    static void requestPermissions(Activity activity, @NonNull String[] permissions,int requestCode)
    {
        // The answer arrives in the activity's onRequestPermissionsResult with the same request
        // code.
        ActivityCompat.requestPermissions(activity,permissions,requestCode);
    }

    static boolean shouldShowRationale(Activity activity, @NonNull String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,permission);
    }
}
