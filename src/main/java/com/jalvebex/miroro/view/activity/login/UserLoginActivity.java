/*
 * Hosts a View_UserLogin fragment full-screen with the title bar hidden, and relays the activity's
 * life-cycle calls, new intents and activity results to ChannelUtil. The fragment is created once
 * in initView from the intent's json_str, phonenum and canGoback extras. It later receives back
 * presses, activity results and any new phone number. initData registers the activity on the RxBus
 * and onDestroy unregisters it; between the two, a bus event can close the screen.
 */
package com.jalvebex.miroro.view.activity.login;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.jalvebex.miroro.ChannelUtil;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.ui.View_UserLogin;
import com.jalvebex.miroro.view.base.BaseActivity;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;

public class UserLoginActivity extends BaseActivity {
    private View_UserLogin loginView;
    private String phoneNum;

    @Override
    public void initView() {
        setContentView(R.layout.activity_fragment_withtittle);

        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phonenum");
        boolean canGoBack = intent.getBooleanExtra("canGoback", false);
        // The second argument is always false here, while the phone number and canGoback flag come
        // from the intent.
        loginView = View_UserLogin.newInstance(intent.getStringExtra("json_str"), false, phoneNum, canGoBack);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_fragment, loginView);
        transaction.commitAllowingStateLoss();
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        View top = findViewById(R.id.rl_title);
        if (top != null) {
            top.setVisibility(View.GONE);
        }

    }

    @Override
    public void initData() {
        ChannelUtil.onActivityStarted(this);

        // The starting intent goes through the same ChannelUtil.onNewIntent path that later
        // intents take in onNewIntent.
        ChannelUtil.onNewIntent(getIntent());

        // This registration is what lets onMessageEvent receive bus events, and it is paired with
        // unregister2 in onDestroy.
        RxBusHelper.register2(this);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart follows a stop, so the started notice is repeated here to pair with the
        // onActivityStopped call in onStop.
        ChannelUtil.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume <----");
        super.onResume();
        ChannelUtil.onActivityResumed(this);
        Logger.debug(TAG, "onResume ---->");
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause <----");
        super.onPause();
        ChannelUtil.onActivityPaused(this);
        Logger.debug(TAG, "onPause ---->");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelUtil.onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy()<---");
        // Unregistering first stops bus events from reaching the activity while it tears down.
        RxBusHelper.unregister2(this);
        ChannelUtil.onActivityDestroyed(this);
        super.onDestroy();
        loginView = null;
        Logger.debug(TAG, "onDestroy()--->");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelUtil.onNewIntent(intent);
        phoneNum = intent.getStringExtra("phonenum");
        // An empty or missing phonenum extra leaves the shown number unchanged, though the
        // phoneNum field is still overwritten.
        if (!StringUtils.isEmpty(phoneNum) && loginView != null) {
            loginView.showPhoneNumber(phoneNum);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The login fragment gets first say on back. The base class handles the key only when the
        // fragment returns false or is gone.
        if (keyCode == KeyEvent.KEYCODE_BACK && loginView != null && loginView.handleBackPressed()) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode=" + requestCode + "  resultCode=" + resultCode);
        ChannelUtil.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment while it exists, and super is called only when it does not.
        if (loginView != null) {
            loginView.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Events arriving after finishing has begun are ignored.
        if (isFinishing()) {
            return;
        }
        switch (event.type) {
            case 6:
                // Type 6 closes the screen only when its data is Boolean true. Any other data,
                // including null, is ignored.
                if (event.data != null && event.data instanceof Boolean) {
                    if ((Boolean) event.data) {
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected int getSystemBarType() {
        int iPhoneType = 1;
        // Only the yyb channel keeps the base class's system bar type. Every other channel sets up
        // the status bar here and reports type 1.
        if ("yyb".equals(ChannelUtil.getDefaultChannel())) {
            iPhoneType = super.getSystemBarType();
        } else {
            StatusBarUtils.setupStatusBar(this);
        }

        return iPhoneType;
    }
}
