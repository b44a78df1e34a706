package com.jalvebex.miroro.view.fragment.qq;

import android.content.Intent;
import android.os.Bundle;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.toolkit.tencent.model.QQGroupInfo;
import com.jalvebex.miroro.view.activity.SingleFragmentWithoutTitleActivity;

/**
 * 我的QQ群：点击一个群，打开它的设置页；回到本页时重新加载
 */
public class MyQQGroupsFragment extends QQGroupListFragment {

    private boolean opened;

    public static MyQQGroupsFragment newInstance() {
        return new MyQQGroupsFragment();
    }

    @Override
    protected int titleRes() {
        return R.string.qq_my_groups_title;
    }

    @Override
    protected String uid() {
        return null;
    }

    @Override
    protected void onGroupClick(QQGroupInfo group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        opened = true;
        startActivity(new Intent(mContext, SingleFragmentWithoutTitleActivity.class)
                .putExtra("type", SingleFragmentWithoutTitleActivity.QQ_GROUP_SETTING)
                .putExtra("bundle", bundle));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (opened) {
            opened = false;
            load();
        }
    }
}
