/*
 * Abstract base for the app's screens that logs each lifecycle step and ties it to app-wide
 * services. On resume and pause it reports to EventTracker and shows or hides the floating IM
 * icon, and on pause it also hides the soft keyboard. On destroy it notifies LoginManager and
 * passes itself to MiroRoTVApp.watch. The activity field refers to this screen from onCreate until
 * onDestroy, and onPause and finish read it. Subclasses call ensureAppInited before building views
 * and showTitleBar to fill the shared rl_title layout.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

/**
 * base activity, some common things
 */
public abstract class Activity_Base extends AppCompatActivity{
    /**
     * Holds the runtime subclass's simple name, so a log from the feedback screen is tagged
     * "Activity_FeedBack_" rather than "Activity_Base".
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Set to this in onCreate and cleared in onDestroy. onPause casts it to Activity, which relies
     * on it being set between those two calls.
     */
    protected Context activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        KasLog.debug(tag, "onCreate <-----");
        super.onCreate(savedInstanceState);
        // Clears the fullscreen flag so the status bar stays visible on every subclass.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        KasLog.debug(tag, "onCreate ----->");
    }

    @Override
    protected void onResume()
    {
        KasLog.info(tag, "onResume <----");
        super.onResume();
        EventTracker.onResume(this);
        // getInstance is checked for null first, so the icon is only resumed when a manager
        // exists.
        if (FloatIMIconMgr.getInstance() != null) {
            FloatIMIconMgr.getInstance().resumeIfHidden();
        }
        KasLog.info(tag, "onResume ---->");
    }

    @Override
    protected void onPause()
    {
        KasLog.info(tag, "onPause <----");
        super.onPause();
        EventTracker.onPause(this);
        if (FloatIMIconMgr.getInstance() != null) {
            // Passes the cast self reference. This runs after super.onPause, while activity is
            // still non-null.
            FloatIMIconMgr.getInstance().hideWhenInBackground((Activity) activity);
        }

        // Hides the soft keyboard on every pause, so it is not left open when another screen comes
        // to the front.
        KeyboardUtil.hideKeyboard((Activity)activity);
        KasLog.info(tag, "onPause ---->");
    }

    @Override
    protected void onDestroy()
    {
        KasLog.info(tag, "onDestroy()<---");
        super.onDestroy();
        LoginManager.getInstance().onActivityDestroy();
        // Cleared only after super.onDestroy and the LoginManager call have run.
        activity = null;
        MiroRoTVApp.watch(this);
        KasLog.info(tag, "onDestroy()--->");
    }

    @Override
    public void finish()
    {
        super.finish();
        // Runs after the platform finish. If finish is called after onDestroy, activity is null
        // when it reaches KasUtil.
        KasUtil.onActivityFinish(activity, false);
    }

    /**
     * When MiroRoTVApp.mbInited is false, this finishes the activity and returns false, and the
     * caller should stop setting up views. When it is true, it drops the window background and
     * returns true.
     */
    protected boolean ensureAppInited()
    {
        if (!MiroRoTVApp.mbInited)
        {
            finish();
            return false;
        }
        getWindow().setBackgroundDrawable(null);
        return true;
    }

    /** True when the layout holds the rl_title bar that showTitleBar fills. */
    protected boolean initTitleBar()
    {
        return findViewById(R.id.rl_title) != null;
    }

    protected void showTitleBar(String strTitle, boolean bBackIcon)
    {
        View rl = findViewById(R.id.rl_title);
        if (rl != null)
        {
            rl.setVisibility(View.VISIBLE);
            TextView tittle = (TextView)rl.findViewById(R.id.tittle_name);
            // A null or empty title hides the text view instead of leaving a blank label.
            if (strTitle != null && strTitle.length() > 0)
                tittle.setText(strTitle);
            else
                tittle.setVisibility(View.GONE);
            View back = rl.findViewById(R.id.back_icon);
            if (bBackIcon)
            {
                back.setVisibility(View.VISIBLE);
                // The back arrow calls the overridden finish, so KasUtil.onActivityFinish also
                // runs for it.
                back.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        finish();
                    }
                });
            }
            else
                back.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getStatusBarHeight();
    }

    /**
     * Delegates to AppUtils with this activity as the context. Subclasses may override it.
     */
    protected int getStatusBarHeight()
    {
        return AppUtils.getStatusBarHeight(this);
    }
}
