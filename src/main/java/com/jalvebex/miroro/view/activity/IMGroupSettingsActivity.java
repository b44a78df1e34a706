/*
 * Settings screen for one chat group passed in as a serialized "group" extra: name, member count,
 * the notification switch, a join switch shown only to the owner, and a dismiss-or-quit button.
 * Clicks are forwarded to an IMGroupSettingsPresenter created in initView, and the public show,
 * set and on…Result methods update the screen from the presenter's group and from operation
 * results. initData first draws the group it was given, then asks the presenter to refresh it and
 * registers with the Otto bus; onDestroy destroys the presenter and unregisters. Bus messages of
 * type 10 carry a group id that is handed to the presenter.
 */
package com.jalvebex.miroro.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.presenter.IMGroupSettingsPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.squareup.otto.Subscribe;
import com.zcw.togglebutton.ToggleButton;

public class IMGroupSettingsActivity extends BaseActivity implements View.OnClickListener
{
	private IMGroupSettingsPresenter presenter;

	private RelativeLayout groupNameRow;
	private TextView groupNameText;
	private ImageView groupNameArrow;
	private TextView groupSizeText;
	private ToggleButton notifyToggle;
	private View joinDivider;
	private RelativeLayout joinRow;
	private ToggleButton joinToggle;
	private TextView submitText;

	/**
	 * Copied from presenter.isOwner() on each showGroup; it picks the dismiss or the quit hint for
	 * the confirm dialog.
	 */
	private boolean isOwner;

	@Override
	public void initView() {
		KasImGroup group = (KasImGroup) getIntent().getSerializableExtra("group");
		// The presenter is built before setContentView so it exists for initData and for every
		// click handler.
		presenter = new IMGroupSettingsPresenter(this, group);

		setContentView(R.layout.im_activity_group_settings);
		groupNameRow = (RelativeLayout) findViewById(R.id.rl_group_name);
		groupNameText = (TextView) findViewById(R.id.tv_group_name);
		groupNameArrow = (ImageView) findViewById(R.id.iv_group_name_arrow);
		groupSizeText = (TextView) findViewById(R.id.tv_group_size);
		notifyToggle = (ToggleButton) findViewById(R.id.btn_toggle);
		joinDivider = (View) findViewById(R.id.space_01);
		joinRow = (RelativeLayout) findViewById(R.id.rl_group_join);
		joinToggle = (ToggleButton) findViewById(R.id.btn_join_toggle);
		submitText = (TextView) findViewById(R.id.tv_group_settings_submit);

		notifyToggle.setOnClickListener(this);
		joinToggle.setOnClickListener(this);
		submitText.setOnClickListener(this);
		groupNameRow.setOnClickListener(this);
	}

	@Override
	public void initData()
	{
		// When the app-level mbInited flag is false, the screen closes before any presenter call
		// or bus registration.
		if (!MiroRoTVApp.mbInited)
		{
			finish();
			return;
		}

		// Draws the passed-in copy at once; refreshGroup may later supply newer data.
		showGroup(presenter.getGroup());
		presenter.refreshGroup();
		// 注册本地监听
		BusProvider.register(this);
	}

	@Override protected void onDestroy() {
		super.onDestroy();

		if (presenter != null) {
			presenter.destroy();
		}

		// 注销本地监听
		BusProvider.unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_toggle: {
				presenter.toggleNotify();
			}
			break;
			case R.id.rl_group_name: {
				KasImGroup group = presenter.getGroup();
				// The name row opens name editing only while the presenter holds a group.
				if (group != null) {
					Navigator.openEditGroupName(context, group.id, group.name);
				}
			}
			break;
			case R.id.btn_join_toggle: {
				presenter.toggleJoin();
			}
			break;
			case R.id.tv_group_settings_submit: {
				// The dialog text depends on isOwner as set by the last showGroup, so it matches
				// the label on the submit button.
				int resId = isOwner ? R.string.im_dismiss_group_hint : R.string.im_quit_group_hint;
				new SweetAlertDialog(context)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								// The dialog closes first and exitGroup is only started here; the
								// outcome is not awaited.
								sDialog.dismissWithAnimation();
								presenter.exitGroup();
							}
						})
						.setCancelText(context.getString(R.string.alert_dialog_cancel))
						.setConfirmText(context.getString(R.string.alert_dialog_ok))
						.setContentText(getString(resId))
						.show();
			}
			break;
		}
	}

	@Subscribe public void onMessageEvent(MessageEvent message) {
		switch (message.type)
		{
			case 10:
				String id = (String)message.data;
				presenter.onGroupEvent(id);
				break;
		}
	}

	public void showGroup(KasImGroup group) {
		if (group != null) {
			groupNameText.setText(group.name);
			// Fills the member text from memberCount and maxCount, in that order.
			groupSizeText.setText(getString(R.string.im_group_settings_people, group.memberCount, group.maxCount));
			if (presenter.isOwner()) {
				isOwner = true;

				submitText.setText(R.string.im_group_settings_dismiss);
				joinDivider.setVisibility(View.VISIBLE);
				joinRow.setVisibility(View.VISIBLE);
				// The join switch is only set for the owner; for others its row is hidden and left
				// untouched.
				setJoinChecked(group.joinSwitch);
			}
			else {
				isOwner = false;

				submitText.setText(R.string.im_group_settings_quit);
				joinDivider.setVisibility(View.GONE);
				joinRow.setVisibility(View.GONE);
			}

			setNotifyChecked(group.notifySwitch);
		}
	}

	/**
	 * Maps the boolean onto the toggle's on and off calls; used both when drawing the group and
	 * after a settings result.
	 */
	public void setNotifyChecked(boolean checked) {
		if (checked) {
			notifyToggle.setToggleOn();
		}
		else {
			notifyToggle.setToggleOff();
		}
	}

	public void setJoinChecked(boolean checked) {
		if (checked) {
			joinToggle.setToggleOn();
		}
		else {
			joinToggle.setToggleOff();
		}
	}

	/**
	 * Success shows the success message and closes the screen; failure keeps it open and shows
	 * msg, or the generic failure string when msg is empty.
	 */
	public void onDismissResult(boolean success, String msg) {
		if (success) {
			T.showMessage(context, R.string.im_dismiss_group_success);
			finish();
		}
		else {
			String text = msg;
			if (KasUtil.isEmpty(msg)) {
				text = getString(R.string.im_dismiss_group_failture);
			}
			T.showText(context, text);
		}
	}

	/**
	 * Same pattern as onDismissResult, with the quit strings.
	 */
	public void onQuitResult(boolean success, String msg) {
		if (success) {
			T.showMessage(context, R.string.im_quit_group_success);
			finish();
		}
		else {
			String text = msg;
			if (KasUtil.isEmpty(msg)) {
				text = getString(R.string.im_quit_group_failture);
			}
			T.showText(context, text);
		}
	}

	public void onSettingsResult(boolean success, String msg) {
		if (success) {
			T.showMessage(context, R.string.im_group_success);

			// Both toggles are reset from the presenter's group, so they show the state it now
			// holds rather than only the last tap.
			KasImGroup group = presenter.getGroup();
			if (group != null) {
				setNotifyChecked(group.notifySwitch);
				setJoinChecked(group.joinSwitch);
			}
		}
		else {
			String text = msg;
			if (KasUtil.isEmpty(msg)) {
				text = getString(R.string.im_group_failture);
			}
			T.showText(context, text);
		}
	}
}
