/*
 * Renames a group. The group id, the current name and an optional length limit come from intent
 * extras. The presenter is created and attached in initView and detached in onDestroy. Saving
 * needs a network connection, then trims the input, and then saveName either closes the screen,
 * shows a toast or asks the presenter to rename. onUpdateResult is the public entry point for the
 * rename outcome and shows success, a login prompt or an error.
 */
package com.jalvebex.miroro.view.activity.im;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.im.EditGroupNamePresenter;
import com.jalvebex.miroro.view.base.BaseActivity;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * 类描述：群名称修改页面
 */
public class IMEditGroupNameActivity extends BaseActivity implements View.OnClickListener{

    private EditText nameEdit;
    private EditGroupNamePresenter presenter;
    private String originalName;
    /**
     * The default is 20. initView replaces it with the "lengthlimit" extra, which falls back to
     * the same 20.
     */
    private int lengthLimit = 20;

    @Override
    public void initView() {
        String groupId = getIntent().getStringExtra("groupid");
        // The presenter is built from the "groupid" extra before the layout is set. It is attached
        // only after the views exist.
        presenter = new EditGroupNamePresenter(groupId);

        originalName = getIntent().getStringExtra("origname");
        lengthLimit = getIntent().getIntExtra("lengthlimit", 20);
        setContentView(R.layout.activity_modify_name);
        nameEdit = (EditText) findViewById(R.id.et_nickname);
        // The LengthFilter stops input at lengthLimit characters. Because of this, the watcher's
        // check below only fires when the text is exactly at the limit.
        InputFilter[] filters = { new InputFilter.LengthFilter(lengthLimit)};
        nameEdit.setFilters(filters);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses the trimmed text. With a limit of 20, every change that leaves 20
                // non-blank-edged characters shows the max-length toast again.
                String name = nameEdit.getText().toString().trim();
                if(name.length() >= lengthLimit)
                    ToastUtils.show(mContext, getString(R.string.group_name_max_length, lengthLimit));
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(this);
        presenter.attach(this);
    }

    @Override
    public void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.tittle_name);
        title.setText(R.string.str_modify_group_name);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (!StringUtils.isEmpty(originalName)) {
            nameEdit.setText(originalName);
            // Moves the cursor to the end of the pre-filled name.
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        if (null != presenter) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_save:
                // When there is no network, the method returns at once, so saveName and the
                // presenter are never reached.
                if(!DeviceUtils.isNetworkAvailable()) {
                    ToastUtils.show(mContext, R.string.s_no_available_network);
                    return;
                }

                String nickname = nameEdit.getText().toString().trim();
                saveName(nickname);
                break;
            default:break;
        }
    }

    private void saveName(String name){
        // For example, with an original name of "abc", the input "  abc " trims to "abc", so the
        // screen just closes without a request. Empty input shows the minimum-size toast. Any
        // other name goes to the presenter.
        if(!StringUtils.isEmpty(name) && !StringUtils.isEmpty(originalName) && name.equals(originalName)){
            finish();
        }else if(StringUtils.isEmpty(name)) {
            ToastUtils.show(mContext, R.string.nickname_min_size);
        }else {
            presenter.renameGroup(name);
        }
    }

    public void onUpdateResult(boolean success, int code, String error){
        if(success){
            //修改成功
            ToastUtils.show(mContext, R.string.update_userinfo_success);
            finish();
        }else {
            //修改失败
            if(code == 401){
                LoginHelper.showLogin(mContext, null);
                return;
            }
            // A fallback message is used when the failure carries no error text.
            if(StringUtils.isEmpty(error)){
                error = getString(R.string.update_userinfo_failed);
            }
            ToastUtils.show(mContext, error);
        }
    }
}
