/*
 * Lets the user edit a personal text, prefilled from the intent's "text" extra and capped at the
 * intent's "lengthlimit" extra, and submits the trimmed text through an AutographPresenter. The
 * presenter is created and attached in initView and detached in onDestroy, so it is bound for the
 * activity's life. onUpdateResult turns an update outcome into UI: on success a toast and finish,
 * on error 401 a re-login, otherwise the server message or a default failure text.
 */
package com.jalvebex.miroro.view.activity.user;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.AutographPresenter;
import com.jalvebex.miroro.view.base.BaseActivity;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class EditAutographActivity extends BaseActivity {

    private EditText autographInput;
    /**
     * Default cap of 60 characters; initView overwrites it with the intent extra and falls back to
     * the same 60 when the extra is absent.
     */
    private int lengthLimit = 60;
    private AutographPresenter presenter;

    @Override
    public void initView() {
        lengthLimit = getIntent().getIntExtra("lengthlimit", 60);
        presenter = new AutographPresenter();
        setContentView(R.layout.activity_edit_autograph);
        autographInput = (EditText) findViewById(R.id.et_edit_autograph_input);
        // The filter counts raw characters, spaces included, while the watcher below checks the
        // trimmed length. So with the default limit, 59 letters plus one trailing space hit the
        // cap without the toast appearing.
        InputFilter[] filters =
            {new InputFilter.LengthFilter(lengthLimit)};
        autographInput.setFilters(filters);
        autographInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns once the trimmed text reaches the limit, e.g. on the 60th non-space
                // character with the default of 60.
                if (autographInput.getText().toString().trim().length() >= lengthLimit) {
                    ToastUtils.show(context, getString(R.string.edit_autograph_max_length, lengthLimit));
                }
            }
        });
        findViewById(R.id.tv_edit_autograph_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps stop here with a toast, so the presenter is never called without a
                // network.
                if (!NetworkUtils.isAvailable()) {
                    ToastUtils.showRes(context, R.string.s_no_available_network);
                    return;
                }
                // Empty or all-space input is passed on as an empty string; nothing here rejects
                // it.
                String autograph = autographInput.getText().toString().trim();
                presenter.updateAutograph(autograph);
            }
        });
        presenter.attachView(this);
    }

    @Override
    public void initTitle() {
        ((TextView) findViewById(R.id.tittle_name)).setText(R.string.edit_autograph_title);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Skips prefilling when the activity is already finishing; relies on autographInput having
        // been set in initView.
        if (!isFinishing()) {
            String autographText = getIntent().getStringExtra("text");
            if (!StringUtils.isEmpty(autographText)) {
                autographInput.setText(autographText);
                // Puts the cursor after the prefilled text so typing appends.
                autographInput.setSelection(autographInput.getText().length());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null check covers the activity being destroyed before initView created the presenter.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    public void onUpdateResult(boolean isSucceed, int error, String info) {
        if (isSucceed) {
            ToastUtils.showRes(context, R.string.update_userinfo_success);
            finish();
        } else if (error == 401) {
            LoginHelper.reLogin(this, null);
        } else {
            // An empty server message is replaced by a generic failure string, so a toast always
            // appears.
            if (StringUtils.isEmpty(info)) {
                info = getString(R.string.update_userinfo_failed);
            }
            ToastUtils.show(context, info);
        }
    }
}
