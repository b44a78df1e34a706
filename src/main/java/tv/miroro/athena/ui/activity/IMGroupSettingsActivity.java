/*
 * Shows a group's settings and sends changes through a GroupSettingsPresenter built from the
 * GroupInfo2 passed in the "group" extra. setupViews creates the presenter and attaches this
 * activity to it; initData binds the passed-in info at once, asks the presenter to load, and
 * registers for bus events. Clicks on the two toggles, the name row and the confirmed submit are
 * handed to the presenter. The public bind, toggle and result methods update the screen from the
 * presenter's group info or show a toast and close. The owner check in bindGroupInfo decides which
 * rows show and whether submit dismisses or quits.
 */
package tv.miroro.athena.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.presenter.GroupSettingsPresenter;
import tv.miroro.athena.utils.ChatNavigator;
import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.model.event.EditGroupEvent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.zcw.togglebutton.ToggleButton;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 群聊设置
 */
public class IMGroupSettingsActivity extends IMBaseActivity implements View.OnClickListener {


    private GroupSettingsPresenter presenter;
    private RelativeLayout nameRow;
    private TextView groupNameView;
    private ImageView nameArrow;
    private TextView groupSizeView;
    private ToggleButton messageToggle;
    private RelativeLayout joinRow;
    private ToggleButton joinToggle;
    private TextView submitView;
    private View dividerView;
    /**
     * Copied from presenter.isOwner in bindGroupInfo and false until then; it picks the wording of
     * the confirmation dialog.
     */
    private boolean isOwner;

    @Override
    public void setupViews() {
        // The presenter is built from the serialized extra before the layout is set; bindGroupInfo
        // and onClick check the group info for null.
        GroupInfo2 info = (GroupInfo2) getIntent().getSerializableExtra("group");
        presenter = new GroupSettingsPresenter(info);
        setContentView(R.layout.im_activity_group_settings);
        nameRow = (RelativeLayout) findViewById(R.id.rl_group_name);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        nameArrow = (ImageView) findViewById(R.id.iv_group_name_arrow);
        groupSizeView = (TextView) findViewById(R.id.tv_group_size);
        messageToggle = (ToggleButton) findViewById(R.id.btn_toggle);
        dividerView = findViewById(R.id.space_01);
        joinRow = (RelativeLayout) findViewById(R.id.rl_group_join);
        joinToggle = (ToggleButton) findViewById(R.id.btn_join_toggle);
        submitView = (TextView) findViewById(R.id.tv_group_settings_submit);

        messageToggle.setOnClickListener(this);
        joinToggle.setOnClickListener(this);
        submitView.setOnClickListener(this);
        nameRow.setOnClickListener(this);

        presenter.attach(this);
    }

    @Override
    public void initData() {
        // The passed-in info fills the screen before load returns.
        bindGroupInfo(presenter.getGroupInfo());
        presenter.load();
        // From here on, onEditGroupEvent forwards edits to the presenter.
        RxBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and nulled before unregistering from the bus;
        // onEditGroupEvent's isFinishing check keeps late events away from the null presenter.
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
        RxBusHelper.unregister(this);
        nameRow = null;
        groupNameView = null;
        nameArrow = null;
        groupSizeView = null;
        messageToggle = null;
        dividerView = null;
        joinRow = null;
        joinToggle = null;
        submitView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_group_name) {
            GroupInfo2 groupInfo = presenter.getGroupInfo();
            // nameRow is clickable only for the owner, and the group info is still checked because
            // it can be null.
            if (null != groupInfo)
                ChatNavigator.openEditGroupName(context, groupInfo.groupId, groupInfo.groupName);
        } else if (id == R.id.btn_toggle) {
            presenter.toggleMessage();
        } else if (id == R.id.btn_join_toggle) {
            presenter.toggleJoin();
        } else if (id == R.id.tv_group_settings_submit) {
            // Owners see the dismiss hint and others the quit hint; either way the confirm button
            // calls dismissOrQuit.
            int contentTextId = isOwner ? R.string.im_dismiss_group_hint : R.string.im_quit_group_hint;
            new SweetAlertDialog(context)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The dialog closes before the presenter is asked to act.
                            sweetAlertDialog.dismissWithAnimation();
                            presenter.dismissOrQuit();
                        }
                    })
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(getString(contentTextId))
                    .show();
        }
    }

    @Subscribe
    public void onEditGroupEvent(EditGroupEvent event) {
        // Events arriving after finish are dropped, since onDestroy nulls the presenter.
        if (isFinishing()) return;
        // The event's key and value go to the presenter unchanged.
        presenter.updateField(event.key, event.value);
    }

    /**
     * 绑定界面显示
     *
     * @param groupInfo 群聊信息
     */
    public void bindGroupInfo(GroupInfo2 groupInfo) {
        if (groupInfo != null) {
            groupNameView.setText(groupInfo.groupName);
            groupSizeView.setText(getString(R.string.im_group_settings_people, groupInfo.memberCount, groupInfo.maxCount));
            // Owners get the dismiss label, the join row with its divider and an editable name;
            // others get the quit label with no join row and no arrow. The join toggle is set only
            // when its row is shown.
            if (presenter.isOwner()) {
                isOwner = true;
                submitView.setText(R.string.im_group_settings_dismiss);
                dividerView.setVisibility(View.VISIBLE);
                joinRow.setVisibility(View.VISIBLE);
                setJoinToggle(groupInfo.allowJoin);
                nameRow.setClickable(true);
                nameArrow.setVisibility(View.VISIBLE);
            } else {
                isOwner = false;
                submitView.setText(R.string.im_group_settings_quit);
                dividerView.setVisibility(View.GONE);
                joinRow.setVisibility(View.GONE);
                nameRow.setClickable(false);
                nameArrow.setVisibility(View.GONE);
            }
            // The message toggle is shown for everyone.
            setMessageToggle(groupInfo.messageNotify);
        }
    }

    /**
     * 设置消息开关状态
     *
     * @param st true：开   false: 关
     */
    public void setMessageToggle(boolean st) {
        if (st) {
            messageToggle.setToggleOn();
        } else {
            messageToggle.setToggleOff();
        }
    }

    /**
     * 设置加群开关状态，显示与传入值相反
     *
     * @param st true：关   false：开
     */
    public void setJoinToggle(boolean st) {
        // The toggle shows the opposite of allowJoin: allowJoin true turns it off, and false turns
        // it on.
        if (st) {
            joinToggle.setToggleOff();
        } else {
            joinToggle.setToggleOn();
        }
    }

    /**
     * 解散群提交结果
     *
     * @param result true: 解散成功    false：解散失败
     * @param msg    文本信息
     */
    public void onDismissResult(boolean result, String msg) {
        if (result) {
            ToastUtils.show(context, R.string.im_dismiss_group_success);
            finish();
        } else {
            // An empty msg falls back to the default dismiss failure text, while a non-empty msg
            // is shown as given.
            msg = StringUtils.isEmpty(msg) ? getString(R.string.im_dismiss_group_failture) : msg;
            ToastUtils.show(context, msg);
        }
    }

    /**
     * 退出群提交结果
     *
     * @param result true:提交成功   false：提交失败
     */
    public void onQuitResult(boolean result,String msg) {
        if (result) {
            // On success the toast is shown and the activity closes.
            ToastUtils.show(context, R.string.im_quit_group_success);
            finish();
        } else {
            msg = StringUtils.isEmpty(msg) ? getString(R.string.im_quit_group_failture) : msg;
            ToastUtils.show(context, msg);
        }
    }

    /**
     * 设置群开关的结果
     *
     * @param result true:成功    false:失败
     * @param msg 提示文本
     */
    public void onOperateResult(boolean result, String msg) {
        if (result) {
            ToastUtils.show(context, R.string.im_operate_success);
            // On success both toggles are set again from the presenter's current group info, so
            // they match the saved values; the join toggle is set even when its row is hidden.
            GroupInfo2 groupInfo = presenter.getGroupInfo();
            if (groupInfo != null) {
                setMessageToggle(groupInfo.messageNotify);
                setJoinToggle(groupInfo.allowJoin);
            }
        } else {
            // Uses the same empty-message fallback as the dismiss and quit results.
            msg = StringUtils.isEmpty(msg) ? getString(R.string.im_operate_failture) : msg;
            ToastUtils.show(context, msg);
        }
    }
}
