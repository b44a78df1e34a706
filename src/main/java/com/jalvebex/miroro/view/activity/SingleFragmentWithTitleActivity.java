/*
 * Shows one of several full-screen fragments under a shared title bar, picked by the int "type"
 * extra. initView reads the type plus "targetKey" and "name" from the intent. initListeners maps
 * the type to a title string, and initData maps it to a fragment added to fragment_container. The
 * created fragment is kept so that onActivityResult can forward request 77 to it and finish can
 * build the upload result. An unknown or missing type leaves the title unchanged and the container
 * empty.
 */
package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.player.ui.LoyalFansFragment;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.ListItemFragment;
import com.jalvebex.miroro.view.fragment.UploadFragment;
import com.jalvebex.miroro.view.fragment.homepage.ChartsFragment;
import com.jalvebex.miroro.view.fragment.messagecenter.MessageCenterFragment;
import com.jalvebex.miroro.view.fragment.systemmsg.SystemMsgFollowFragment;
import com.jalvebex.miroro.view.fragment.PushFragment;
import com.jalvebex.miroro.view.fragment.setting.PrivacySettingFragment;
import com.jalvebex.miroro.view.fragment.setting.SettingFragment;

import java.util.ArrayList;

public class SingleFragmentWithTitleActivity extends BaseActivity {

    /**
     * Values for the "type" extra. TYPE_LOYAL_FANS_LIST and TYPE_LOYAL_FANS_NEW build the same
     * fragment and differ only in title.
     */
    public static final int TYPE_PLAY_HISTORY = 1;
    /** Account and security: the password page. */
    public static final int TYPE_ACCOUNT_SAFE = 2;
    public static final int TYPE_PRIVACY_SETTING = 3;
    public static final int TYPE_SETTINGS = 4;
    public static final int TYPE_LOYAL_FANS_LIST = 5;
    public static final int TYPE_LOYAL_FANS_NEW = 6;
    public static final int TYPE_UPLOAD = 7;
    public static final int TYPE_SUBNOTIFY = 8;
    public static final int TYPE_MESSAGE_CENTER = 9;
    public static final int TYPE_MY_FANS = 10;
    public static final int TYPE_NAMED_TITLE = 11;
    public static final int TYPE_GAME_CENTER = 12;
    private int type;
    private String targetKey;
    private String title;
    private Fragment currentFragment;

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves type at -1 (or 0 when there is no intent), and no
            // branch below matches either.
            type = intent.getIntExtra("type", -1);
            targetKey = intent.getStringExtra("targetKey");
            title = intent.getStringExtra("name");
        }
        setContentView(R.layout.activity_single_fragment_with_title);
    }

    @Override
    public void initListeners() {
        TextView titleTv = (TextView) findViewById(tv.miroro.gaea.R.id.tittle_name);
        if (type == TYPE_PLAY_HISTORY) {
            titleTv.setText(R.string.str_play_histroy);
        } else if (type == TYPE_ACCOUNT_SAFE) {
            titleTv.setText(R.string.str_setting_account_safe);
        } else if (type == TYPE_GAME_CENTER) {
            titleTv.setText(R.string.discover_game_center);
        } else if (type == TYPE_PRIVACY_SETTING) {
            titleTv.setText(context.getString(R.string.str_setting_privacy));
        } else if (type == TYPE_SETTINGS) {
            titleTv.setText(context.getString(R.string.str_settings_title));
        } else if (type == TYPE_LOYAL_FANS_LIST) {
            titleTv.setText(R.string.loyal_fans_list_title);
        } else if (type == TYPE_LOYAL_FANS_NEW) {
            titleTv.setText(R.string.loyal_fans_new_itle);
        } else if (type == TYPE_UPLOAD) {
            titleTv.setText(R.string.str_upload);
        } else if (type == TYPE_SUBNOTIFY) {
            titleTv.setText(R.string.str_settings_subnotify);
        } else if (type == TYPE_MESSAGE_CENTER) {
            titleTv.setText(R.string.str_message_center);
        } else if (type == TYPE_MY_FANS) {
            titleTv.setText(R.string.my_fans_title);
        } else if (type == TYPE_NAMED_TITLE) {
            // The title comes from the "name" extra as passed, and null if absent.
            titleTv.setText(title);
        }
        findViewById(tv.miroro.play.R.id.back_icon).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        Fragment fragment = null;
        switch (type) {
            case TYPE_PLAY_HISTORY:
                fragment = createListItemFragment();
                break;
            case TYPE_ACCOUNT_SAFE:
                fragment = new com.jalvebex.miroro.ui.View_ModifyPassword();
                break;
            case TYPE_GAME_CENTER:
                fragment = new com.jalvebex.miroro.view.fragment.gamecenter.GameCenterMainfragment();
                break;
            case TYPE_PRIVACY_SETTING:
                fragment = new PrivacySettingFragment();
                break;
            case TYPE_SETTINGS:
                fragment = createSettingFragment();
                break;
            case TYPE_LOYAL_FANS_LIST:
                fragment = LoyalFansFragment.newInstance(targetKey, true);
                break;
            case TYPE_LOYAL_FANS_NEW:
                fragment = LoyalFansFragment.newInstance(targetKey, true);
                break;
            case TYPE_UPLOAD:
                // Both upload values come straight from the intent extras. finish later reads
                // jsMethod back from the fragment to return it.
                String uploadParam = getIntent().getStringExtra("uploadParam");
                fragment = UploadFragment.newInstance(getIntent().getStringExtra("jsMethod"), uploadParam);
                break;
            case TYPE_SUBNOTIFY:
                fragment = createPushFragment();
                break;
            case TYPE_MESSAGE_CENTER:
                fragment = createMessageCenterFragment();
                break;
            case TYPE_MY_FANS:
                fragment = createFanFragment();
                break;
            case TYPE_NAMED_TITLE:
                fragment = createChartsFragment();
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
        // Stays null when no fragment was built, which turns off forwarding in onActivityResult
        // and the upload result in finish.
        currentFragment = fragment;
    }

    private Fragment createChartsFragment() {
        return ChartsFragment.newInstance(targetKey);
    }

    private Fragment createListItemFragment() {
        return ListItemFragment.newInstance("5");
    }

    private Fragment createMessageCenterFragment() {
        return MessageCenterFragment.newInstance();
    }

    @NonNull
    private PushFragment createPushFragment() {
        return new PushFragment();
    }

    private Fragment createSettingFragment() {
        return new SettingFragment();
    }

    private Fragment createFanFragment() {
        return SystemMsgFollowFragment.newInstance(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the game hall's sub-pages (csgInnerh5) are started by this activity, request 77
        if (requestCode == 77 && currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // The upload screen returns code 101 with the upload results only when its fragment
        // exists. Without the fragment, no result is set. Every other type returns
        // RESULT_CANCELED.
        if (type == TYPE_UPLOAD) {
            if (currentFragment instanceof UploadFragment) {
                UploadFragment uploadFragment = (UploadFragment) currentFragment;
                // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
                // The elements must be Parcelable.
                ArrayList data = new ArrayList<>(uploadFragment.getUploadResults());
                Intent intent = new Intent();
                intent.putExtra("jsMethod", uploadFragment.getJsMethod());
                intent.putExtra("uploadCallback", uploadFragment.getUploadCallback());
                intent.putParcelableArrayListExtra("uploadResult", data);
                setResult(101, intent);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        // setResult must run before super.finish, or the caller would not receive it.
        super.finish();
    }
}
