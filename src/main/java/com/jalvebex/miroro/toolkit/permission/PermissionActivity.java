package com.jalvebex.miroro.toolkit.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

public class PermissionActivity extends Activity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Touches pass through this window, so it only hosts the request. A new intent
        // re-attaches, so the helper always holds the current instance.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        PermissionHelper.getInstance().attach(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        PermissionHelper.getInstance().attach(this);
    }
}
