/*
 * Collects a reason and sends a request to join a group. It reuses the signature-editing layout
 * and changes its hint, button label and title. The group id and name come from the intent's
 * "groupid" and "groupname" extras. Before submitting, it checks that the network is up and that
 * the trimmed reason is not empty, then hides the keyboard and calls applyJoinGroup. The result
 * callbacks hide the loading view and close the screen on success, or on failure open the login
 * screen or show a toast.
 */
package com.jalvebex.miroro.view.activity.im;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.base.BaseActivity;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class IMGroupApplyActivity extends BaseActivity implements View.OnClickListener {
    private EditText reasonInput;
    private String groupId;
    private String groupName;

    @Override
    public void initView() {
        setContentView(R.layout.activity_edit_autograph);
        reasonInput = (EditText) findViewById(R.id.et_edit_autograph_input);
        reasonInput.setHint(R.string.group_apply_reason_hint);
        TextView submit = (TextView) findViewById(R.id.tv_edit_autograph_submit);
        submit.setText(R.string.group_status_03);
        submit.setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        ((TextView) findViewById(R.id.tittle_name)).setText(R.string.group_apply_reason);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupid");
        groupName = intent.getStringExtra("groupname");

        InputFilter[] fArray = new InputFilter[1];
        // The filter cuts input off at 60 characters, so longer text pasted or typed in is
        // truncated.
        fArray[0] = new InputFilter.LengthFilter(60);
        reasonInput.setFilters(fArray);
        //内容超过60字, 给个提示
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires on every edit while the trimmed text is 60 or longer. Once a
                // full 60 characters with no outer spaces are in place, each further keystroke
                // shows it again. Leading or trailing spaces lower the trimmed count below the
                // filter's cap.
                if (reasonInput.getText().toString().trim().length() >= 60) {
                    ToastUtils.show(mContext, getString(R.string.change_tags_input_limit, 60));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_edit_autograph_submit:
                // The network is checked first, so with no connection the reason is never read or
                // sent.
                if (!DeviceUtils.isNetworkAvailable()) {
                    ToastUtils.show(mContext, R.string.s_no_available_network);
                } else {
                    String reason = reasonInput.getText().toString().trim();
                    // The reason is trimmed, so input made only of spaces counts as empty.
                    if (StringUtils.isEmpty(reason)) {
                        ToastUtils.show(mContext, R.string.group_apply_reason_empty);
                    } else {
                        KeyboardUtil.hideKeyboard(this);
                        applyForGroup(reason);
                    }
                }

                break;
            default:
                break;
        }
    }

    private void applyForGroup(final String reason) {
        ChatManager.getInstance().applyJoinGroup(groupId, reason, new ImListener() {
            @Override
            public void onLoaded() {
                // Each callback checks isFinishing so no loading view or toast is shown for a
                // screen that is already closing.
                if (!isFinishing()) {
                    showLoading(true);
                }
            }

            @Override
            public void onResult(Object o) {
                if (!isFinishing()) {
                    showLoading(false);
                    ToastUtils.show(mContext, R.string.apply_for_group_success);
                    // The screen closes only on success; on error it stays open so the reason can
                    // be edited and sent again.
                    finish();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (!isFinishing()) {
                    showLoading(false);
                    // Unauthorized codes open the login screen in place of the error toast.
                    if (ChatManager.isUnauthorized(code)) {
                        LoginHelper.showLogin(mContext, null);
                    } else {
                        if (StringUtils.isEmpty(msg)) {
                            // An empty server message is replaced by the local failure text, which
                            // includes the group name.
                            msg = getString(R.string.apply_for_group_failture, groupName);
                        }
                        ToastUtils.show(mContext, msg);
                    }
                }
            }
        });
    }
}
