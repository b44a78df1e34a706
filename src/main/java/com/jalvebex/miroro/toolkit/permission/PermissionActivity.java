/*
 * Activity through which PermissionHelper asks the system for permissions. Creating the activity,
 * or delivering it a new intent, attaches it to the helper, which then issues the request. The
 * answer for request code 250 is split into granted and denied lists and handed back to the
 * helper, which finishes this activity once nothing is pending.
 */
package com.jalvebex.miroro.toolkit.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window does not take touches, so touch input goes to the windows behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        PermissionHelper.getInstance().attach(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent to a running instance attaches it again, so the pending permissions are
        // re-checked against this activity.
        PermissionHelper.getInstance().attach(this);
    }

    // Hands the answer to the helper's system request (code 250) on to it, granted and denied.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 250)
        {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++)
            {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    granted.add(permissions[i]);
                }
                else
                {
                    denied.add(permissions[i]);
                }
            }
            // Granted permissions are recorded before denied ones, and each of the two calls may
            // end the flow once the pending set is empty.
            PermissionHelper.getInstance().onPermissionsGranted(granted);
            PermissionHelper.getInstance().onPermissionsDenied(denied);
        }
    }
}
