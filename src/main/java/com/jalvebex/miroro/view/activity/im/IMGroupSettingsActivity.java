/*
 * Shows and edits one group's settings. The group arrives serialized in the intent, and a
 * GroupSettingsPresenter owns it and the network calls, while this activity only renders state and
 * forwards clicks. The presenter is attached in initView, asked to load settings in initData, and
 * reports back through updateGroupInfo, the toggle setters and the three result callbacks. Owners
 * and non-owners get different layouts, and the isOwner flag set while rendering picks the dismiss
 * or quit wording of the confirmation dialog. Renames made elsewhere arrive as bus events and are
 * passed on to the presenter.
 */
package com.jalvebex.miroro.view.activity.im;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.EditGroupNameEvent;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.presenter.im.GroupSettingsPresenter;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.zcw.togglebutton.ToggleButton;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class IMGroupSettingsActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout groupNameLayout;
	private TextView groupNameText;
	private ImageView groupNameArrow;
	private TextView groupSizeText;
	private ToggleButton notifyToggle;
	private View divider;
	private RelativeLayout joinLayout;
	private ToggleButton joinToggle;
	private TextView submitText;

	private GroupSettingsPresenter presenter;
	/**
	 * Set only in updateGroupInfo, so it stays false until the group has been rendered once.
	 */
	private boolean isOwner;

	@Override
	public void initView()
	{
		GroupInfo2 groupInfo2 = (GroupInfo2) getIntent().getSerializableExtra("group");
		// The presenter is created before the layout so that initData can read the group from it.
		presenter = new GroupSettingsPresenter(groupInfo2);

		setContentView(R.layout.im_activity_group_settings);

		groupNameLayout = (RelativeLayout) findViewById(R.id.rl_group_name);
		groupNameText = (TextView) findViewById(R.id.tv_group_name);
		groupNameArrow = (ImageView) findViewById(R.id.iv_group_name_arrow);
		groupSizeText = (TextView) findViewById(R.id.tv_group_size);
		notifyToggle = (ToggleButton) findViewById(R.id.btn_toggle);
		divider = findViewById(R.id.space_01);
		joinLayout = (RelativeLayout) findViewById(R.id.rl_group_join);
		joinToggle = (ToggleButton) findViewById(R.id.btn_join_toggle);
		submitText = (TextView) findViewById(R.id.tv_group_settings_submit);

		notifyToggle.setOnClickListener(this);
		joinToggle.setOnClickListener(this);
		submitText.setOnClickListener(this);
		groupNameLayout.setOnClickListener(this);

		presenter.attach(this);
	}

	@Override
	public void initData()
	{
		// If the app is not initialised, the page closes at once, before any rendering, loading or
		// bus subscription.
		if (!MiroRoTVApp.mbInited)
		{
			finish();
		}
		else
		{
			updateGroupInfo(presenter.getGroup());
			presenter.loadSettings();
			// Pairs with the unsubscribe in onDestroy, so rename events reach onEditGroupEvent
			// while the page lives.
			RxBusHelper.subscribe(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		if (presenter != null)
		{
			// Detaching before the views are nulled stops the presenter from calling back into
			// this activity after destroy.
			presenter.detach();
			presenter = null;
		}

		RxBusHelper.unsubscribe(this);

		groupNameLayout = null;
		groupNameText = null;
		groupNameArrow = null;
		groupSizeText = null;
		notifyToggle = null;
		divider = null;
		joinLayout = null;
		joinToggle = null;
		submitText = null;

		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_toggle:
				presenter.toggleNotify();
				break;

			case R.id.rl_group_name:
				GroupInfo2 group = presenter.getGroup();
				// updateGroupInfo makes the name row clickable only for owners. A null group skips
				// navigation.
				if (group != null)
				{
					Navigator.openEditGroupName(mContext, group.id, group.name);
				}
				break;

			case R.id.btn_join_toggle:
				presenter.toggleTop();
				break;

			case R.id.tv_group_settings_submit:

				// The message is chosen when the dialog opens, so it reflects the last rendered
				// ownership.
				final int msgId = isOwner ? R.string.im_dismiss_group_hint : R.string.im_quit_group_hint;
				new SweetAlertDialog(mContext).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog)
					{
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog)
					{
						sweetAlertDialog.dismissWithAnimation();
						// The actual dismiss or quit is left to the presenter, which answers
						// through onDismissResult or onQuitResult.
						presenter.toggleMembership();
					}
				}).setCancelText(mContext.getString(R.string.alert_dialog_cancel)).setConfirmText(mContext.getString(R.string.alert_dialog_ok)).setContentText(getString
						(msgId)).show();
				break;
		}
	}

	@Subscribe
	public void onEditGroupEvent(EditGroupNameEvent event)
	{
		// Events that arrive while the page is closing are ignored.
		if (isFinishing())
		{
			return;
		}

		presenter.updateGroupInfo(event.groupId, event.name);
	}

	public void updateGroupInfo(GroupInfo2 group)
	{
		if (group != null)
		{
			groupNameText.setText(group.name);
			groupSizeText.setText(getString(R.string.im_group_settings_people, group.count, group.onlineCount));

			// Owners get the dismiss button, the join row and its divider, and an editable name
			// with its arrow. Everyone else gets the quit button and a read-only name.
			if (presenter.isGroupOwner())
			{
				isOwner = true;

				submitText.setText(R.string.im_group_settings_dismiss);
				divider.setVisibility(View.VISIBLE);
				joinLayout.setVisibility(View.VISIBLE);
				setJoinChecked(group.isLocked);

				groupNameLayout.setClickable(true);
				groupNameArrow.setVisibility(View.VISIBLE);
			}
			else
			{
				isOwner = false;

				submitText.setText(R.string.im_group_settings_quit);
				divider.setVisibility(View.GONE);
				joinLayout.setVisibility(View.GONE);

				groupNameLayout.setClickable(false);
				groupNameArrow.setVisibility(View.GONE);
			}

			// The notify toggle follows isOpen for owners and members alike.
			setNotifyChecked(group.isOpen);
		}
	}

	public void setNotifyChecked(boolean checked)
	{
		if (checked)
		{
			notifyToggle.setToggleOn();
		}
		else
		{
			notifyToggle.setToggleOff();
		}
	}

	public void setJoinChecked(boolean checked)
	{
		// the join toggle is shown inverted
		if (checked)
		{
			joinToggle.setToggleOff();
		}
		else
		{
			joinToggle.setToggleOn();
		}
	}

	public void onDismissResult(boolean success, String msg)
	{
		// A successful dismiss shows a toast and closes the page. On failure, an empty server
		// message is replaced by a default text and the page stays open.
		if (success)
		{
			ToastUtils.show(mContext, R.string.im_dismiss_group_success);
			finish();
		}
		else
		{
			if (StringUtils.isEmpty(msg))
			{
				msg = getString(R.string.im_dismiss_group_failture);
			}
			ToastUtils.show(mContext, msg);
		}
	}

	public void onQuitResult(boolean success, String msg)
	{
		// Same pattern as onDismissResult, with the quit texts.
		if (success)
		{
			ToastUtils.show(mContext, R.string.im_quit_group_success);
			finish();
		}
		else
		{
			if (StringUtils.isEmpty(msg))
			{
				msg = getString(R.string.im_quit_group_failture);
			}
			ToastUtils.show(mContext, msg);
		}
	}

	public void onUpdateResult(boolean success, String msg)
	{
		if (success)
		{
			ToastUtils.show(mContext, R.string.im_group_success);

			// On success, both toggles are reset from the presenter's current group rather than
			// left as they were clicked.
			GroupInfo2 group = presenter.getGroup();
			if (group != null)
			{
				setNotifyChecked(group.isOpen);
				setJoinChecked(group.isLocked);
			}
		}
		else
		{
			if (StringUtils.isEmpty(msg))
			{
				msg = getString(R.string.im_group_failture);
			}
			ToastUtils.show(mContext, msg);
		}
	}
}
