/*
 * Hosts one fragment filling the screen without a title bar, chosen by the int "type" extra.
 * initData builds it with arguments taken from further intent extras or the login state and adds
 * it to fragment_container. An optional "bgColorRes" extra sets the container's background color.
 * Key presses go to the fragment first. An unknown type leaves the container empty.
 */
package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.player.ui.LoyalFansFragment;
import com.jalvebex.miroro.toolkit.tencent.model.QQGroupInfo;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsLikeListFragment;
import com.jalvebex.miroro.view.fragment.home.filter.FilterLiveFragment;
import com.jalvebex.miroro.view.fragment.qq.MyQQGroupsFragment;
import com.jalvebex.miroro.view.fragment.qq.QQBlackListFragment;
import com.jalvebex.miroro.view.fragment.qq.QQGroupListFragment;
import com.jalvebex.miroro.view.fragment.qq.QQGroupSettingFragment;
import com.jalvebex.miroro.view.fragment.im.IMContactListFragment;

public class SingleFragmentWithoutTitleActivity extends BaseActivity {

    public static final int MY_QQ_GROUPS = 1;
    public static final int QQ_GROUP_LIST = 2;
    public static final int QQ_GROUP_SETTING = 3;
    public static final int QQ_BLACK_LIST = 4;
    public static final int LOYAL_MY_FANS = 5;
    public static final int FILTER_LIVE = 6;
    public static final int FILTER_LIVE_TITLED = 7;
    public static final int USER_FOLLOWEE = 10;
    public static final int DYNAMICS_LIKE_LIST = 11;
    private BaseFragment currentFragment;

    @Override
    public void initView() {
        setContentView(R.layout.activity_single_fragment_without_title);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Assumes the activity was started with an intent. A missing "type" gives -1, which hits
        // the default case and adds no fragment.
        switch (intent.getIntExtra("type", -1)) {
            case MY_QQ_GROUPS:
                currentFragment = MyQQGroupsFragment.newInstance();
                break;
            case QQ_GROUP_LIST:
                currentFragment = QQGroupListFragment.newInstance(intent.getStringExtra("uid"));
                break;
            case QQ_GROUP_SETTING:
                // The caller must supply a "bundle" extra holding a QQGroupInfo under "group".
                // Without the bundle, getParcelable is called on null.
                currentFragment = QQGroupSettingFragment.newInstance((QQGroupInfo) intent.getBundleExtra("bundle").getParcelable("group"));
                break;
            case QQ_BLACK_LIST:
                // A missing "groupId" is passed on as 0.
                currentFragment = QQBlackListFragment.newInstance(intent.getIntExtra("groupId", 0));
                break;
            case LOYAL_MY_FANS:
                // the loyal fans of the user's own room, as the room's loyal-fans tab shows them
                currentFragment = LoyalFansFragment.newInstance(LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getUser().rooms.get(0).roomId : null, true);
                break;
            case FILTER_LIVE:
                // The untitled variant passes an empty title, no target key and 0 as the last
                // argument. FILTER_LIVE_TITLED passes the extras and 1.
                currentFragment = FilterLiveFragment.newInstance("", KasUtil.buildJsonString("_fromView", "37"), null, 0);
                break;
            case FILTER_LIVE_TITLED:
                String title = intent.getStringExtra("title");
                String targetKey = intent.getStringExtra("targetKey");
                currentFragment = FilterLiveFragment.newInstance(title, KasUtil.buildJsonString("_fromView", "37"), targetKey, 1);
                break;
            case USER_FOLLOWEE:
                // the users one follows, as "my follows" (UserAttentionActivity) lists them
                currentFragment = new IMContactListFragment();
                Bundle args = new Bundle();
                args.putInt("from", 1);
                currentFragment.setArguments(args);
                break;
            case DYNAMICS_LIKE_LIST:
                currentFragment = DynamicsLikeListFragment.newInstance(getIntent().getStringExtra("timelineId"));
                break;
            default:
                break;
        }
        if (currentFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, currentFragment)
                    .commit();
        }
        int bgColorRes = intent.getIntExtra("bgColorRes", -1);
        if (bgColorRes != -1) {
            // The extra must be a color resource id. -1 keeps the layout's own background.
            findViewById(R.id.fragment_container).setBackgroundColor(ContextCompat.getColor(context, bgColorRes));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first. Returning true stops it there, otherwise the default
        // handling runs.
        return (currentFragment != null && currentFragment.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

}
