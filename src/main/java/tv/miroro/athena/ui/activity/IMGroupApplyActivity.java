/*
 * Sends a request to join a group together with a typed reason. initData reads the target group
 * from the launching Intent and caps the reason at 60 characters. A tap on submit checks the
 * network and a non-blank reason, hides the keyboard, then submitApply calls
 * ChatApi.applyJoinGroup. The callbacks drive the loading indicator: success closes the screen,
 * and failure either opens login or shows a message.
 */
package tv.miroro.athena.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tv.miroro.athena.ChatApi;
import tv.miroro.athena.R;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class IMGroupApplyActivity extends IMBaseActivity implements View.OnClickListener {

    /**
     * Target of the join request, from the "groupid" extra; null if the extra is absent.
     */
    private String groupId;

    /**
     * Only used to fill in the fallback failure message.
     */
    private String groupName;

    private EditText reasonInput;

    @Override
    public void setupViews() {
        // Reuses the signature-editing layout, so the view ids keep that layout's names while the
        // hint and button text are replaced here.
        setContentView(R.layout.im_activity_edit_autograph);
        reasonInput = (EditText) findViewById(R.id.et_edit_autograph_input);
        reasonInput.setHint(R.string.im_group_apply_reason_hint);
        TextView submit = (TextView) findViewById(R.id.tv_edit_autograph_submit);
        submit.setText(R.string.im_group_status_03);
        submit.setOnClickListener(this);
    }

    @Override
    public void setupTitle() {
        ((TextView)findViewById(R.id.tittle_name)).setText(R.string.im_group_apply_reason);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupid");
        groupName = intent.getStringExtra("groupname");

        // The LengthFilter truncates any edit past 60 characters, so the field never holds more
        // than 60.
        InputFilter inputFilter = new InputFilter.LengthFilter(60);
        InputFilter[] filters = {inputFilter};
        reasonInput.setFilters(filters);
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured after trimming, so 58 characters plus two trailing spaces
                // reads as 58 and shows no toast. Only text with 60 non-padding characters
                // triggers the limit notice.
                String newStr = reasonInput.getText().toString().trim();
                if (newStr.length() >= 60) {
                    ToastUtils.show(context, getString(R.string.im_change_tags_input_limit, 60));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            finish();
        } else if (id == R.id.tv_edit_autograph_submit) {
            // The network is checked before the reason is read, so an offline user sees the
            // network message even when the reason is empty.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(context, R.string.im_s_no_available_network);
                return;
            }
            // Trimming makes a whitespace-only reason count as empty, so it is rejected.
            String reason = reasonInput.getText().toString().trim();
            if (StringUtils.isEmpty(reason)) {
                ToastUtils.show(context, R.string.im_group_apply_reason_empty);
                return;
            }
            KeyboardUtil.hideKeyboard(this);
            submitApply(reason);
        }
    }

    /**
     * Guards on isFinishing keep each callback from touching the UI once the activity is closing.
     */
    private void submitApply(final String applyReason) {
        ChatApi.getInstance().applyJoinGroup(groupId, applyReason, new ApiCallback() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                setLoading(true);
            }

            @Override
            public void onSuccess(Object data) {
                if (isFinishing()) {
                    return;
                }
                setLoading(false);
                ToastUtils.show(context, R.string.im_apply_for_group_success);
                finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isFinishing()) {
                    return;
                }
                setLoading(false);
                // Errors that need a login open the login flow instead of a toast.
                if (ChatApi.isLoginRequired(errCode)) {
                    ChatApi.showLogin(context, null);
                } else {
                    if (StringUtils.isEmpty(errMsg)) {
                        // Fallback text is formatted with groupName, which is null when the Intent
                        // lacked it.
                        errMsg = getString(R.string.im_apply_for_group_failture, groupName);
                    }
                    ToastUtils.show(context, errMsg);
                }
            }
        });
    }

}
