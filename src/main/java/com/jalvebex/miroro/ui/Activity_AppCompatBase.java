/*
 * Base activity that brackets each lifecycle step with log lines and hooks shared app services
 * into it. Analytics and the floating IM icon are notified on resume and pause. The soft keyboard
 * is hidden on pause, the login manager is told on destroy, and a KasUtil hook runs after finish.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;

public abstract class Activity_AppCompatBase extends AppCompatActivity
{
    /**
     * Taken from the runtime class, so log lines name the subclass rather than this base.
     */
    private final String className = getClass().getSimpleName();
    protected Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        KasLog.debug(className, "onCreate <-----");
        super.onCreate(savedInstanceState);
        // Set here before onPause uses it; the casts to Activity there rely on it being this
        // instance.
        context = this;
        KasLog.debug(className, "onCreate ----->");
    }

    @Override
    protected void onResume()
    {
        KasLog.info(className, "onResume <----");
        super.onResume();
        EventTracker.onResume(this);
        // The float icon manager may not exist; it is only notified when getInstance returns one.
        if(FloatIMIconMgr.getInstance() != null)
        {
            FloatIMIconMgr.getInstance().onActivityResume();
        }
        KasLog.info(className, "onResume ---->");
    }

    @Override
    protected void onPause()
    {
        KasLog.info(className, "onPause <----");
        super.onPause();
        EventTracker.onPause(this);
        if(FloatIMIconMgr.getInstance() != null)
        {
            FloatIMIconMgr.getInstance().onActivityPause((Activity) context);
        }
        KeyboardUtil.hideKeyboard((Activity) context);
        KasLog.info(className, "onPause ---->");
    }

    @Override
    protected void onDestroy()
    {
        KasLog.info(className, "onDestroy()<---");
        super.onDestroy();
        LoginManager.getInstance().onActivityDestroy();
        KasLog.info(className, "onDestroy()--->");
    }

    @Override
    public void finish()
    {
        super.finish();
        KasUtil.onActivityFinish(context, false);
    }
}
