package com.jalvebex.miroro.view.activity.login;

import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.view.base.BaseActivity;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * Confirms a login on another device after its QR code was scanned. Extra "url": the scanned
 * "qr/check-login" address, requested with the logged-in user's token on confirm.
 */
public class ScanLoginActivity extends BaseActivity implements View.OnClickListener {
    private String url;

    @Override
    public void initView() {
        setContentView(R.layout.activity_scan_login);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            confirmLogin();
        } else if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    private void confirmLogin() {
        ApiClient.getInstance().get(url, new ApiCallback() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (!isFinishing()) {
                    showLoading(false);
                    if (json != null && json.optInt("code", -1) == 0) {
                        ToastUtils.show(mContext, R.string.um_succeed_login);
                        finish();
                    } else {
                        String message = json == null ? null : json.optString("message");
                        ToastUtils.show(mContext, StringUtils.isEmpty(message) ? getString(R.string.um_fail_login) : message);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isFinishing()) {
                    showLoading(false);
                    ToastUtils.show(mContext, R.string.um_fail_login);
                }
            }
        });
    }
}
