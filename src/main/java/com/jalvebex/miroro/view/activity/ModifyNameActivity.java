/*
 * Edits either the user's nickname or a group's name, chosen by the "type" intent extra, and hands
 * the network work to a ModifyNamePresenter built for that mode. On start it asks the presenter
 * for the change cost, or shows status 3 when offline. On save, submitName skips unchanged names,
 * rejects empty ones and uses presenter.getNicknameCost to decide whether a confirmation dialog
 * comes before presenter.modifyName. showStatus, showChangeTip and onUpdateResult are the public
 * methods that put results on screen, and the presenter is detached on destroy.
 */
package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.presenter.ModifyNamePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.widget.EmptyLoadingView;

/**
 * 修改昵称
 */
public class ModifyNameActivity extends BaseActivity {
    private ModifyNamePresenter presenter;
    /**
     * 1 means nickname and 2 means group name. Any other value still builds a group presenter in
     * the else branch, but sets no title and no length message.
     */
    private int modifyType = 1;
    private String originalName;
    /**
     * Defaults to 10 when the extra is missing. The same value sets the input filter and the
     * warning threshold.
     */
    private int lengthLimit = 10;//长度限制
    private TextView notifyView;
    private EditText nicknameEdit;
    private RelativeLayout contentLayout;
    private EmptyLoadingView emptyView;

    @Override
    public void initView() {
        Intent intent = getIntent();
        modifyType = intent.getIntExtra("type", 1);
        // May be null. Only a non-empty original name lets submitName finish early on an unchanged
        // name.
        originalName = getIntent().getStringExtra("origname");
        lengthLimit = getIntent().getIntExtra("lengthlimit", 10);
        if (modifyType == 1) {
            presenter = new ModifyNamePresenter(this, 1);
        }else {
            String groupId = intent.getStringExtra("groupid");
            // groupId is passed to the presenter as read and may be null if the extra is absent.
            presenter = new ModifyNamePresenter(this, 2, groupId);
        }

        setContentView(R.layout.activity_modify_name);

        notifyView = (TextView) findViewById(R.id.tv_notify);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        emptyView = (EmptyLoadingView) findViewById(R.id.empty_view);

        if(!KasUtil.isEmpty(originalName)){
            nicknameEdit.setText(originalName);
            // Places the cursor after the prefilled name.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }

        // The filter stops input beyond lengthLimit characters, so the check below can only match
        // at exactly the limit.
        InputFilter[] filters = {new InputFilter.LengthFilter(lengthLimit)};
        nicknameEdit.setFilters(filters);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means trailing spaces count toward the filter but not toward the
                // warning. With a limit of 10, the text "abcdefghi " has 10 characters but trims
                // to 9, so no warning is given.
                String nickName = nicknameEdit.getText().toString().trim();
                if(nickName.length() >= lengthLimit){
                    if (modifyType == 1) {
                        T.show(context, getString(R.string.nickname_max_length, lengthLimit));
                    }else if (modifyType == 2) {
                        T.show(context, getString(R.string.group_name_max_length, lengthLimit));
                    }
                }
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked here before submitting, and again before the request is
                // sent.
                if (!KasUtil.isNetworkAvailable()) {
                    T.show(context, R.string.s_no_available_network);
                    return;
                }
                submitName(nicknameEdit.getText().toString().trim());
            }
        });
    }

    @Override
    public void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.tittle_name);
        if (modifyType == 1) {
            titleView.setText(R.string.str_modify_nickname);
        }else if (modifyType == 2) {
            titleView.setText(R.string.str_modify_group_name);
        }
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Skips the cost request if the activity is already closing, for example after a failed
        // start.
        if (isFinishing()) {
            return;
        }
        if (!KasUtil.isNetworkAvailable()) {
            showStatus(3);
        }else {
            presenter.fetchNicknameCost();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( presenter != null){
            presenter.detachView();
        }
    }

    @Override
    public void showStatus(int state) {
        // State 1 hides the content, state 2 shows it, states 3 to 6 hide it and pass the state to
        // the empty view, and any other value changes nothing.
        switch (state){
            case 1:
                contentLayout.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                contentLayout.setVisibility(View.VISIBLE);
                emptyView.showView(2);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                contentLayout.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
        }
    }

    public void showChangeTip(int count){
        // A count of 0 shows the free-change text; any other count is formatted into the warning
        // text.
        if(count == 0){
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(context.getString(R.string.str_modify_free));
        }else {
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(String.format(context.getString(R.string.str_modify_warning), count));
        }
    }

    private void submitName(final String name) {
        // An unchanged name closes the screen without a request, but only when both names are
        // non-empty.
        if (!KasUtil.isEmpty(name) && !KasUtil.isEmpty(originalName) && name.equals(originalName)) {
            finish();
            return;
        }
        if (KasUtil.isEmpty(name)) {
            T.show(context, R.string.nickname_min_size);
            return;
        }
        // A positive cost needs confirmation first. A cost of zero or less sends the request right
        // away.
        final int costCount = presenter.getNicknameCost();
        if(costCount > 0){
            SweetAlertDialog dialog = new SweetAlertDialog(context)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            // The network is checked again because it may have dropped while the
                            // dialog was open.
                            if (!KasUtil.isNetworkAvailable()) {
                                T.show(context, R.string.s_no_available_network);
                                return;
                            }
                            presenter.modifyName(name);
                        }
                    })
                    .setCancelText(context.getString(R.string.alert_dialog_cancel))
                    .setConfirmText(context.getString(R.string.alert_dialog_ok))
                    .setContentText(String.format(context.getString(R.string.str_modify_warning), costCount));
            // Dialog width is the screen width minus the horizontal margin on each side, for
            // example 1080 − 2×48 = 984 px.
            dialog.getWindow().setLayout(KasUtil.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h)*2, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }else {
            if (!KasUtil.isNetworkAvailable()) {
                T.show(context, R.string.s_no_available_network);
                return;
            }
            presenter.modifyName(name);
        }
    }

    public void onUpdateResult(boolean isSuccess, int code, String msg) {
        if (isSuccess) {
            T.show(context, R.string.update_userinfo_success);
            finish();
        } else {
            // A 401 code goes to login instead of showing an error.
            if (code == 401) {
                KasUtil.startLogin(context, null);
            } else {
                String error;
                // Falls back to the generic failure text when the server message is empty.
                if (KasUtil.isEmpty(msg)) {
                    error = getString(R.string.update_userinfo_failed);
                } else {
                    error = msg;
                }
                T.show(context, error);
            }
        }
    }
}
