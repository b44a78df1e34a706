/*
 * Hosts IMInviteFragment for the group id passed in the groupid extra.
 */
package com.jalvebex.miroro.view.activity.im;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.im.IMInviteFragment;

/**
 * 邀请好友
 */
public class IMInviteActivity extends BaseActivity
{
	@Override
	public void initView()
	{
		setContentView(R.layout.im_activity_invite);
	}

	@Override
	public void initData()
	{
		String groupId = getIntent().getStringExtra("groupid");

		// Looking the fragment up by tag first means a recreated activity reuses the one the
		// fragment manager restored instead of adding a second copy.
		IMInviteFragment fragment = (IMInviteFragment) getSupportFragmentManager()
				.findFragmentByTag("invite");
		if (fragment == null)
		{
			fragment = IMInviteFragment.newInstance(groupId);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, fragment,
							"invite")
					.commit();
		}
	}
}
