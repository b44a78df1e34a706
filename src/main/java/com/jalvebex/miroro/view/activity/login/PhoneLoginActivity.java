/*
 * A phone-number login screen that hosts a fragment built from the "json_str" and "phonenum"
 * extras. It subscribes itself to an RxBus between initData and onDestroy. A RefreshEvent of type
 * 0 carrying Boolean true closes the screen. Activity results go to the fragment, and back runs
 * the fragment's statistics hook before finishing.
 */
package com.jalvebex.miroro.view.activity.login;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.login.PhoneLoginFragment;

import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Logger;

/**
 * 手机号码登录页
 */
public class PhoneLoginActivity extends BaseActivity
{
	private PhoneLoginFragment loginFragment;
	private String phoneNum;
	
	@Override
	protected void initToolbar() {
	}
	
	@Override
	protected void initListeners() {
	}
	@Override
	public void initView()
	{
		setContentView(R.layout.activity_fragment_withtittle);
		Intent intent= getIntent();
		phoneNum=intent.getStringExtra("phonenum");
		loginFragment = PhoneLoginFragment.newInstance(intent.getStringExtra("json_str"), phoneNum);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fl_fragment, loginFragment);
		// commitAllowingStateLoss lets the transaction proceed even after state has been saved, at
		// the risk of it not surviving a restore. replace leaves only this fragment in
		// fl_fragment.
		transaction.commitAllowingStateLoss();


		// title_bottom_line is looked up without a null check, so the layout must contain it,
		// while rl_title is optional.
		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
		View title= findViewById(R.id.rl_title);
		if(title != null)
		{
			title.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData()
	{
		// Pairs with the unregister call in onDestroy, so events are delivered only between these
		// two points.
		RxBusHelper.register(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		Logger.debug(tag, "onResume <----");
		super.onResume();
		Logger.debug(tag,"onResume ---->");
	}

	@Override
	protected void onPause() {
		Logger.debug(tag,"onPause <----");
		super.onPause();
		Logger.debug(tag,"onPause ---->");
	}

    @Override
    protected void onStop()
    {
	    super.onStop();
    }
	
	@Override
	protected void onDestroy() {
		Logger.debug(tag,"onDestroy()<---");
		RxBusHelper.unregister(this);
		super.onDestroy();
		// Once cleared, a later back key or activity result skips the fragment and takes the
		// default path.
		loginFragment = null ;
		Logger.debug(tag,"onDestroy()--->");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// For back, the fragment's trackStatistics runs and then the activity always finishes. Returning
		// true means the default back handling never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (loginFragment != null)
			{
				loginFragment.trackStatistics() ;
			}
			finish();
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.debug(tag, "onActivityResult requestCode="+requestCode+"  resultCode="+resultCode);
		// When the fragment exists, the result goes only to it and not to super, so the activity's
		// own handling is skipped.
		if (loginFragment != null)
		{
			loginFragment.onActivityResult(requestCode, resultCode, data);
		} else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Subscribe
	public void onMessageEvent(RefreshEvent event)
	{
		// Only type 0 events with Boolean true close the screen. Other types, false, null or
		// non-Boolean data are ignored, and nothing happens if the activity is already finishing.
		if(!isFinishing() && event.type == 0)
		{
			if(event.data!= null && event.data instanceof Boolean)
			{
				if((Boolean)event.data)
				{
					finish();
				}
			}
		}
	}
}
