/*
 * Hosts an IMInviteFragment built from the "groupid" extra, placed in fragment_container.
 */
package com.jalvebex.miroro.view.activity;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.IMInviteFragment;

/**
 * 群组邀请界面
 */

public class IMInviteActivity extends BaseActivity
{

	@Override public void initView()
	{
		setContentView(R.layout.im_activity_invite);
	}

	@Override public void initData()
	{
		String id = getIntent().getStringExtra("groupid");
		// Looks the fragment up by tag first, because a recreated activity already has it restored
		// and adding it again would stack a second copy.
		IMInviteFragment fragment = (IMInviteFragment)getSupportFragmentManager().findFragmentByTag("invite");
		if (fragment == null)
		{
			fragment = IMInviteFragment.newInstance(id);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "invite").commit();
		}
	}
}
