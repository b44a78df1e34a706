/*
 * Shows the user's followed contacts by hosting an IMContactListFragment, given the argument
 * "from" = 1, inside attention_container, under a title bar with back and remind buttons. A
 * one-time subscribe tip is inflated from a ViewStub when a PrefsManager flag is set. The flag is
 * cleared as soon as the tip is shown, and the back key first dismisses a visible tip before
 * acting normally.
 */
package com.jalvebex.miroro.view.activity.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.base.BaseActivity;

import com.jalvebex.miroro.view.fragment.im.IMContactListFragment;

/**
 * 功能描述：我的关注界面
 */
public class UserAttentionActivity extends BaseActivity implements View.OnClickListener {
    private IMContactListFragment contactListFragment;
    private ImageView backIcon;
    private ImageView remindIcon;
    private View subscribeTipView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_user_attention);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        remindIcon = (ImageView) findViewById(R.id.im_remind);
        backIcon.setOnClickListener(this);
        remindIcon.setOnClickListener(this);
        // Adds the fragment only while this instance holds no reference to one.
        if (contactListFragment == null) {
            contactListFragment = new IMContactListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            contactListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.attention_container, contactListFragment).show(contactListFragment).commit();
        }
        updateSubscribeTip();
    }

    /**
     * Reads the flag and clears it at once, so the tip appears only once until the flag is set
     * true again.
     */
    public void updateSubscribeTip() {
        if (PrefsManager.getInstance().isNotifySubscribeList()) {
            PrefsManager.getInstance().setNotifySubscribeList(false);
            // A ViewStub can be inflated only once because it leaves the view tree, so the
            // inflated view is cached and reused on later calls.
            if (subscribeTipView == null) {
                subscribeTipView = findViewById(R.id.vs_notify_subscribe_live);
                subscribeTipView = ((ViewStub) subscribeTipView).inflate();
                // A tap anywhere on the tip hides it.
                subscribeTipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subscribeTipView.setVisibility(View.GONE);
                    }
                });
            }
            subscribeTipView.setVisibility(View.VISIBLE);
        } else {
            // With the flag off, an already inflated tip is hidden; an uninflated stub is left
            // alone.
            if (subscribeTipView != null) {
                subscribeTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the tip is visible, the back key only hides it and the event is consumed;
        // otherwise normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && subscribeTipView != null && subscribeTipView.getVisibility() == View.VISIBLE) {
            subscribeTipView.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tittle_name)).setText(getResources().getString(R.string.my_attention));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon: {
                finish();
                break;
            }
            case R.id.im_remind: {
                openImRemind();
                break;
            }
        }
    }

    /**
     * 进入消息提醒界面
     */
    private void openImRemind() {
        // The remind button opens the IM entrance screen through Navigator.
        Navigator.openImEntrance(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment reference after the base class has finished its own teardown.
        if (contactListFragment != null) {
            contactListFragment = null;
        }
    }
}
