/*
 * Drives one phone-number verification screen: the user types a number, confirms a dialog to have
 * a code sent, then enters that code and submits it for checking. The type read from the fragment
 * arguments picks the host activity, the bizType sent with both requests, the header and button
 * labels, and what onVerifySuccess does once the server accepts the code. One shared 60-second
 * CountDownTimer and the isCounting flag keep the get-code button disabled while a request is
 * pending, and failed code requests force the timer to finish early so the button comes back.
 * createView must set type and bizType before initView, which wires the listeners that read them.
 */
package com.jalvebex.miroro.view.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.view.activity.login.RegistActivity;
import com.jalvebex.miroro.view.activity.login.SnsVertifyActivity;
import com.jalvebex.miroro.view.activity.login.UserLoginActivity;
import com.jalvebex.miroro.view.base.BaseFragment;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Host activities must match the type: the casts expect SnsVertifyActivity for the two verify
 * types and RegistActivity for registration, the back icon and the jump link.
 */
public class VerifyPhoneNumFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleName;
    private ImageView backIcon;
    private EditText userNameEdit;
    private EditText codeEdit;
    private TextView nextButton;
    private TextView getCodeButton;

    /**
     * Values stored under the "type" argument; TYPE_VERIFY and TYPE_SNS_VERIFY share setup in
     * createView but differ in onVerifySuccess, where only TYPE_SNS_VERIFY hands data to the host.
     */
    public static int TYPE_VERIFY = 0;
    private static int TYPE_REGIST = 1;

    private static int TYPE_ACTIVE = 2;
    public static int TYPE_SNS_VERIFY = 3;

    private int type;

    /**
     * While set, the phone field's watcher leaves the get-code button alone, so typing cannot
     * re-enable it in the middle of a countdown.
     */
    public boolean isCounting = false;

    /**
     * Sent with both the code request and the code check; createView sets it to 5 for the two
     * verify types, 1 for registration and 7 for activation, and any other type keeps this default
     * of 1.
     */
    private int bizType = 1;
    Activity mActivity;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_verify_phone_num, null);

        // getArguments() must be non-null; a missing "type" key reads as 0, which is TYPE_VERIFY.
        type = getArguments().getInt("type");
        if (type == TYPE_VERIFY || type == TYPE_SNS_VERIFY) {
            // The cast throws ClassCastException at once if the host is not a SnsVertifyActivity.
            mActivity = (SnsVertifyActivity)getActivity();
            bizType = 5;
            rootView.findViewById(R.id.rl_head_jump).setVisibility(View.GONE);
            StatusBarUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.orage_verify));
        } else if (type == TYPE_REGIST) {
            mActivity = (RegistActivity)getActivity();
            bizType = 1;
            rootView.findViewById(R.id.rl_head_jump).setVisibility(View.GONE);
            DeviceUtils.setupWindow(getActivity());
        } else if (type == TYPE_ACTIVE ){
            bizType = 7;
            rootView.findViewById(R.id.rl_head_jump).setVisibility(View.VISIBLE);
            DeviceUtils.setupWindow(getActivity());
        }
        // initView runs after type is known because it picks the button label and title visibility
        // from it.
        initView(rootView);

        return rootView;
    }

    @Override
    protected void onLoadData() {

    }

    private void initView(View rootView) {

        titleName = (TextView) rootView.findViewById(R.id.tittle_name);
        titleName.setText(R.string.phone_num_verify);
        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only registration and activation react to this icon; for the verify types the
                // click does nothing.
                if (type == TYPE_REGIST || type == TYPE_ACTIVE) {
                    ((RegistActivity) getActivity()).handleBack();
                }
            }
        });
        View titleBottom = rootView.findViewById(R.id.title_bottom_line);
        titleBottom.setVisibility(View.GONE);

        rootView.findViewById(R.id.tv_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegistActivity) getActivity()).handleBack();
            }
        });

        LinearLayout loginLayout = (LinearLayout) rootView.findViewById(R.id.user_layout);
        Point point = DeviceUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginLayout.getLayoutParams();
        // Top margin is 7% of screen height, truncated: a 1920-pixel-tall screen gives (int) 134.4
        // = 134 pixels.
        layoutParams.setMargins(0, (int) (point.y * 0.07), 0, 0);
        loginLayout.setLayoutParams(layoutParams);

        userNameEdit = (EditText) rootView.findViewById(R.id.user_name);
        // This watcher and the code watcher below refer to getCodeButton and nextButton, which are
        // assigned later in initView; that works because they only fire on user edits after
        // initView returns.
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change is passed with the field to NumberFormatUtil.formatPhoneInput; the
                // reads in onClick and submitVerifyCode strip all spaces from the text before
                // checking its length.
                NumberFormatUtil.formatPhoneInput(s, start, before, userNameEdit);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String userNameString = s.toString().trim();
                // Any non-blank text enables the button; the 11-character check waits for the
                // click, so "123" still enables it.
                if (userNameString.length() > 0) { // 获取验证码启用
                    if (!isCounting) {
                        getCodeButton.setBackgroundResource(R.drawable.bg_getcode_selector);
                        getCodeButton.setClickable(true);
                        getCodeButton.setEnabled(true);
                    }
                } else { // 获取验证码禁用
                    if (!isCounting) {
                        getCodeButton.setClickable(false);
                        getCodeButton.setEnabled(false);
                        getCodeButton.setBackgroundResource(R.drawable.bg_getcode_normal);
                    }
                }
            }
        });

        codeEdit = (EditText) rootView.findViewById(R.id.input_code);
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard submits the same way as the next button; returning false
                // leaves the action unconsumed so the default IME handling still runs.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    submitVerifyCode();
                }
                return false;
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwdString = s.toString().trim();
                // Whitespace-only input counts as empty, so "   " keeps the next button disabled.
                if (pwdString.length() > 0) {
                    nextButton.setBackgroundResource(R.drawable.login_button_background_selector);
                    nextButton.setClickable(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.login_button_bg_normal);
                    nextButton.setTextColor(getResources().getColor(R.color.transparent_60_white));
                }
            }
        });

        nextButton = (TextView) rootView.findViewById(R.id.tv_next);
        // Both buttons start disabled and only the watchers enable them, so a freshly shown screen
        // cannot submit or request before input.
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
        // Only registration shows the title view; the label resource is chosen by type, and an
        // unknown type keeps the layout's own label.
        if (type == TYPE_REGIST) {
            nextButton.setText(getString(R.string.text_next));
            rootView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        } else if (type == TYPE_VERIFY || type == TYPE_SNS_VERIFY) {
            nextButton.setText(R.string.text_veritfy);
            rootView.findViewById(R.id.title).setVisibility(View.GONE);
        } else if (type == TYPE_ACTIVE) {
            nextButton.setText(R.string.text_active);
            rootView.findViewById(R.id.title).setVisibility(View.GONE);
        }
        nextButton.setOnClickListener(this);
        getCodeButton = (TextView) rootView.findViewById(R.id.tv_getcode);
        getCodeButton.setClickable(false);
        getCodeButton.setEnabled(false);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling and dropping the timer stops ticks from touching the views and resources of a
        // destroyed fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Runs 60 000 ms in 1 000 ms steps. It is started from the confirm button of the send dialog
     * and ended early elsewhere by calling onFinish and then cancel.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            // Set on every tick, so it stays true from the first tick until onFinish clears it.
            isCounting = true;
            if (getCodeButton != null) {
                // Remaining milliseconds are floored to whole seconds: 59987 ms left shows "59s".
                getCodeButton.setText((l / 1000) + "s");
                getCodeButton.setBackgroundResource(android.R.color.transparent);
                getCodeButton.setTextColor(getResources().getColor(R.color.kas_littlegray));
                getCodeButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                getCodeButton.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            isCounting = false;
            if (getCodeButton != null) {
                // The button is re-enabled without looking at the phone field, so it is clickable
                // even when that field is empty; the click still validates the number.
                getCodeButton.setEnabled(true);
                getCodeButton.setBackgroundResource(R.drawable.login_getcode_background_selector);
                getCodeButton.setTextColor(getResources().getColor(R.color.white));
                getCodeButton.setGravity(Gravity.CENTER);
                getCodeButton.setText(R.string.text_get_veritfy_again);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_getcode) {
            // Spaces are removed before the 11-character check, so a formatted "123 4567 8901"
            // becomes "12345678901" and passes.
            final String phoneNumString = userNameEdit.getText().toString().replaceAll(" ", "").trim();
            if (!isValidPhone(phoneNumString)) {
                ToastUtils.show(mContext, R.string.um_username_info);
                return;
            }
            if (!DeviceUtils.isNetworkAvailable()) {
                ToastUtils.show(mContext, R.string.s_no_wifi);
                return;
            }

            // Nothing is sent until the user confirms; cancel only closes the dialog.
            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 0);
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The timer starts before the request so the button is disabled at once; the
                    // callbacks in requestVerifyCode end it if the request fails.
                    countDownTimer.start();
                    requestVerifyCode(phoneNumString);
                    sweetAlertDialog.dismiss();
                }
            });

            pDialog.setCancelText(getString(R.string.alert_dialog_cancel));
            pDialog.setConfirmText(getString(R.string.text_ok));
            pDialog.setTitleText(getString(R.string.info_title));
            // The dialog shows the number as typed, passed through
            // NumberFormatUtil.formatPhoneNum, while the request uses the space-free copy captured
            // above.
            pDialog.setContentText(getString(R.string.have_send_code_to_phone) + "\n+86 " + NumberFormatUtil.formatPhoneNum(userNameEdit.getText().toString().trim()));
            pDialog.show();
        } else if (v.getId() == R.id.tv_next) {
            submitVerifyCode();
        }
    }

    /**
     *  请求发送验证码
     * @param phoneNum
     */
    private void requestVerifyCode(final String phoneNum) {
        // Each callback returns early when isInvalid() reports true, before touching any view,
        // dialog or toast.
        ApiClient.getInstance().getVerifyCode(new ApiCallback() {
            @Override
            public void onStart() {
                if (isInvalid()) {
                    return;
                }
            }

            @Override
            public void onSuccess(String data, JSONObject code) {
                if (isInvalid()) {
                    return;
                }
                // A code of 0 needs no action here and leaves the countdown running; any other
                // code shows a message and finishes the timer early.
                if (code != null) {
                    int ret = code.optInt("code");
                    String msg = code.optString("message");
                    if (ret != 0) {
                        // For 1105 a dialog offers to log in with this number; other nonzero codes
                        // just toast the server's message.
                        if (ret == 1105) { // 手机号已注册
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 0);
                            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // Cancel repeats the early finish; the timer was already ended
                                    // below when the dialog opened.
                                    countDownTimer.onFinish();
                                    countDownTimer.cancel();
                                }
                            });
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    Intent loginIntent;
                                    String act = getActivity().getIntent().getAction();
                                    // When the host was opened with action "toRegist" the number
                                    // goes back to the caller as result 10007 in the "phonenum"
                                    // extra; otherwise UserLoginActivity is started with the same
                                    // extra. Both paths finish the host.
                                    if(act != null && act.equals("toRegist")) {
                                        loginIntent = new Intent();
                                        loginIntent.putExtra("phonenum",phoneNum);
                                        getActivity().setResult(10007, loginIntent);
                                        getActivity().finish();
                                    } else {
                                        loginIntent = new Intent(getActivity(), UserLoginActivity.class);
                                        loginIntent.putExtra("phonenum", phoneNum); //传递手机号
                                        startActivity(loginIntent);
                                        getActivity().finish();
                                    }
                                }
                            });
                            //设置对话框内容
                            pDialog.setCancelText(getString(R.string.alert_dialog_cancel));
                            pDialog.setConfirmText(getString(R.string.um_login));
                            pDialog.setTitleText(getString(R.string.info_title));
                            pDialog.setContentText(getString(R.string.this_phonenum_hava_regist_1) + "\n" + getString(R.string.this_phonenum_hava_regist_2));
                            pDialog.show();
                        } else {
                            ToastUtils.show(mContext, msg);
                        }
                        // onFinish is called directly to restore the button and clear isCounting
                        // at once, then cancel stops the ticks still scheduled; cancel alone would
                        // leave the button disabled with its seconds label.
                        if (countDownTimer != null) {
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        }
                    }
                } else {
                    // A missing code object is treated as a failure with no message, so the
                    // generic toast shows and the timer resets.
                    onFailure(-1, null);
                }

            }

            @Override
            public void onFailure(int statusCode, String error) {
                if (isInvalid()) {
                    return;
                }
                // An empty error string falls back to the get_verify_code_failed text.
                if (StringUtils.isEmpty(error)) {
                    ToastUtils.show(mContext, R.string.get_verify_code_failed);
                } else {
                    ToastUtils.show(mContext, error);
                }
                if (countDownTimer != null) {
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                }
            }
        }, phoneNum, bizType);
    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode() {
        // Checks run in order: phone length, non-empty code, network; the first failure shows its
        // toast and nothing is sent.
        String phoneNumString = userNameEdit.getText().toString().replaceAll(" ", "").trim();
        if (!isValidPhone(phoneNumString)) {
            ToastUtils.show(mContext, R.string.um_username_info);
            return;
        }

        // 验证码
        String verifyString = codeEdit.getText().toString();
        // The code is sent as typed, untrimmed; onVerifySuccess stores a trimmed copy of the same
        // field.
        if (StringUtils.isEmpty(verifyString)) {
            ToastUtils.show(mContext, R.string.please_input_veritfy_code);
            return;
        }
        if (!DeviceUtils.isNetworkAvailable()) {
            ToastUtils.show(mContext, R.string.s_no_wifi);
            return;
        }
        KeyboardUtil.hideKeyboard(getActivity());
        String phoneNum = userNameEdit.getText().toString().replaceAll(" ", "").trim();
        // bizType is the same field used when the code was requested, so both requests carry the
        // same value.
        ApiClient.getInstance().checkVerifyCode(bizType, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String data, JSONObject code) {
                if (isInvalid()) {
                    return;
                }
                if (code != null) {
                    int ret = code.optInt("code");
                    String msg = code.optString("message");
                    if (ret == 0) {
                        // onVerifySuccess runs before the timer is finished; for activation and
                        // plain verification it finishes the host activity.
                        onVerifySuccess();
                        if (countDownTimer != null) {
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        }
                    } else {
                        // A nonzero code toasts the server's message and leaves the countdown
                        // running, so the user can retry with another code.
                        ToastUtils.show(getActivity(), msg);
                    }
                } else {
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                if (isInvalid()) {
                    return;
                }
                // Failures here leave the timer alone, unlike failures while requesting a code.
                if (StringUtils.isEmpty(error)) {
                    String failString = getString(R.string.verfit_code_failed);
                    ToastUtils.show(getActivity(), failString);
                } else {
                    ToastUtils.show(getActivity(), error);
                }
            }
        }, phoneNum, verifyString);
    }

    /**
     * 验证码成功后的跳转
     */
    private void onVerifySuccess() {
        // The entered number and code are handed to the host activity before it moves on. For SNS
        // verification they go into phnumber and verifyCode. For registration they go into phoneNum
        // and password. Each cast requires the matching host.
        if (type == TYPE_SNS_VERIFY) {
            SnsVertifyActivity activity = (SnsVertifyActivity)getActivity();
            activity.phnumber = userNameEdit.getText().toString().replaceAll(" ", "").trim() ;
            activity.verifyCode = codeEdit.getText().toString().trim();
            activity.completeInfo();
        } else if (type == TYPE_REGIST) {
            RegistActivity activity = (RegistActivity)getActivity();
            activity.phoneNum = userNameEdit.getText().toString().replaceAll(" ", "").trim() ;
            activity.password = codeEdit.getText().toString().trim();
            activity.showSetPwd();
        } else if (type == TYPE_ACTIVE) {
            // Activation and plain verification only toast and finish the host; nothing is handed
            // back to it.
            ToastUtils.show(getActivity(), getString(R.string.active_success));
            getActivity().finish();
        } else if (type == TYPE_VERIFY) {
            ToastUtils.show(getActivity(), getString(R.string.verfit_code_success));
            getActivity().finish();
        }
    }

    /**
     * 判断手机号码是否合法
     *
     * @param phone 目标电话号码
     * @return 长度为11位时返回true，否则返回false
     */
    private boolean isValidPhone(String phone) {
        // Only length is checked: any 11 characters pass, so callers must remove spaces before
        // calling.
        return phone.length() == 11;
    }
}
