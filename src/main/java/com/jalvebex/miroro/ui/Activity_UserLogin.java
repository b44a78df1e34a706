/*
 * Hosts the login screen as a View_UserLogin fragment under a title bar. onCreate hides the soft
 * keyboard and, if the app is not initialised, finishes at once; otherwise it registers for bus
 * events. Once views are ready, initLoginFragment places the fragment, passing it the json_str
 * extra, and shows the title and a back icon. Back presses go to the fragment first, activity
 * results go to it directly, and one bus event can close the screen.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.utils.KasLog;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public class Activity_UserLogin extends Activity_Base {
    private View_UserLogin loginFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KasLog.debug(tag, "onCreate <-----");
        super.onCreate(savedInstanceState);
        // 隐藏输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activity = this;

        // Finishing here skips bus registration, so an uninitialised app never gets events on this
        // screen.
        if(!MiroRoTVApp.mbInited){
            finish();
        } else{
            BusProvider.registerAsync(this);
            KasLog.debug(tag, "onCreate ----->");
        }
    }

    @AfterViews
    void initViews(){
        if(ensureAppInited()){
            initLoginFragment();
        }
    }

    @Override
    protected void onResume() {
        KasLog.info(tag, "onResume <----");
        super.onResume();
        KasLog.info(tag, "onResume ---->");
    }

    @Override
    protected void onPause() {
        KasLog.info(tag, "onPause <----");
        super.onPause();
        KasLog.info(tag, "onPause ---->");
    }

    @Override
    protected void onDestroy() {
        KasLog.info(tag, "onDestroy()<---");
        super.onDestroy();
        BusProvider.unregisterAsync(this);
        loginFragment = null;
        KasLog.info(tag, "onDestroy()--->");
    }

    private void initLoginFragment() {
        // The json_str extra is null when absent and is passed on unchanged to the fragment.
        String loginPlat = getIntent().getStringExtra("json_str");
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction ft = fManager.beginTransaction();
        loginFragment = View_UserLogin.newInstance(loginPlat, false, null, true);
        ft.replace(R.id.fl_fragment, loginFragment);
        // commitAllowingStateLoss lets the commit go through even after the activity's state was
        // saved, at the cost of that change possibly being lost on restore.
        ft.commitAllowingStateLoss();
        View title_bar = findViewById(R.id.rl_title);
        if (null != title_bar) {
            title_bar.setVisibility(View.VISIBLE);
            TextView title = (TextView) title_bar.findViewById(R.id.tittle_name);
            title.setText(getResources().getString(R.string.um_login));
            View backView = title_bar.findViewById(R.id.back_icon);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment may consume the press itself; the activity finishes only when
                    // there is no fragment or the fragment declines.
                    if (loginFragment == null || !loginFragment.handleBackPressed()){
                        ((Activity) activity).finish();
                    }
                }

            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as the back icon: a back press the fragment handles is consumed; otherwise the
        // parent handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && loginFragment != null && loginFragment.handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KasLog.info(tag, "onActivityResult requestCode=" + requestCode
                + "  resultCode=" + resultCode);
        // When a fragment exists the result is handed to it directly, and the parent's handling is
        // skipped.
        if(loginFragment != null){
            loginFragment.onActivityResult(requestCode, resultCode, data);
        } else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 消息处理
     */
    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent){
        // Only event type 6 with a Boolean true payload finishes the screen; other types,
        // non-Boolean data, and events arriving while finishing are ignored.
        if(!isFinishing()){
            if(messageEvent.type == 6){
                if (messageEvent.data != null && messageEvent.data instanceof Boolean && (Boolean) messageEvent.data) {
                    finish();
                }
            }
        }
    }
}
