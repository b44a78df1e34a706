/*
 * Runs the phone-number and password login form. The number field is reformatted as the user types
 * and filled from the phonenum argument or a saved user name. The login button is enabled only
 * while the password holds non-blank text. doLogin checks the number, the password and the network
 * in turn, then passes the number with spaces removed, the password and the jump data to
 * LoginManager. Results come back through the bus, where a RefreshEvent of type 0 hides the
 * loading view, and through onActivityResult, which either finishes the activity or fills in a
 * returned number.
 */
package com.jalvebex.miroro.view.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.base.BaseFragment;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.edittext.ClearEditText;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * 手机号登录
 */
public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Hosting activity, set in onCreate before createView uses it for resources and colours.
     */
    private Context context = null;
    /**
     * Holds the number as shown, including any spaces the formatter inserts.
     */
    private EditText userNameInput = null;
    private ClearEditText passwordInput = null;
    private String jsonStr = null;//跳转相关json数据
    private String phoneNumber;//手机号码

    /**
     * Only non-empty values are stored, so a missing key reads back as null in onCreate.
     */
    public static PhoneLoginFragment newInstance(String json_str, String phonenum) {
        PhoneLoginFragment loginfrag = new PhoneLoginFragment();
        Bundle args = new Bundle();
        if (!StringUtils.isEmpty(json_str)) {
            args.putString("json_str", json_str);
        }
        if (!StringUtils.isEmpty(phonenum)) {
            args.putString("phonenum", phonenum);
        }
        loginfrag.setArguments(args);

        return loginfrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        Bundle args = getArguments();
        if (args != null) {
            jsonStr = args.getString("json_str");
            phoneNumber = args.getString("phonenum");
        }
        RxBusHelper.register(this);

        Analytics.onEvent("300");
        Logger.debug(tag, "onCreate");
    }


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View vLoginPhone = inflater.inflate(R.layout.fragment_phonelogin, container, false);
        Logger.debug(tag, "init() <-----");
        NetworkUtils.checkNetwork(getActivity());
        TextView tv_title = ((TextView) vLoginPhone.findViewById(R.id.tittle_name));
        tv_title.setText(context.getResources().getText(R.string.str_phone_login));
        View ivBack = vLoginPhone.findViewById(R.id.back_icon);
        ivBack.setOnClickListener(this);
        userNameInput = (EditText) vLoginPhone.findViewById(R.id.user_name);
        userNameInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit is handed to NumberUtils.formatPhoneInput with the change position
                // and length, so the field can be reformatted in place.
                NumberUtils.formatPhoneInput(s, start, before, userNameInput);
            }
        });
        passwordInput = (ClearEditText) vLoginPhone.findViewById(R.id.password);
        // Must run after passwordInput is found, because setPhoneNumber also clears the password
        // field.
        if (!StringUtils.isEmpty(phoneNumber)) {
            setPhoneNumber(phoneNumber);
        }
        passwordInput.setClearDrawable(ContextCompat.getDrawable(context, R.drawable.ic_login_clear_pwd));
        // With saved login type 0 and a non-empty saved user name, that name replaces any number
        // set from the argument just above.
        int m_auth = PrefsManager.getInstance().getLoginType();
        if (m_auth == 0) {
            String uName = PrefsManager.getInstance().getUserName();
            if (!StringUtils.isEmpty(uName)) {
                userNameInput.setText(NumberUtils.formatPhoneNumber(uName));
            }
        }

        final TextView loginButton = (TextView) vLoginPhone.findViewById(R.id.login_button);
        // Starts disabled; only the password watcher below turns it on.
        loginButton.setClickable(false);
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);

        TextView tv_findpassword = (TextView) vLoginPhone.findViewById(R.id.tv_findpassword);
        tv_findpassword.getPaint().setAntiAlias(true);
        tv_findpassword.setOnClickListener(this);

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a login; returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    doLogin();
                }
                return false;
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Trimming keeps the button disabled for a password of only spaces; emptying the
                // field restores the greyed colours and background.
                if (s.toString().trim().length() > 0) {
                    loginButton.setBackgroundResource(R.drawable.login_btn_bg_selector);
                    loginButton.setClickable(true);
                    loginButton.setEnabled(true);
                    loginButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    loginButton.setClickable(false);
                    loginButton.setEnabled(false);
                    loginButton.setTextColor(ContextCompat.getColor(context, R.color.transparent_60_white));
                    loginButton.setBackgroundResource(R.drawable.login_button_bg_normal);
                }

            }
        });
        RxBusHelper.register(this);
        Logger.debug(tag, "init() ----->");
        return vLoginPhone;
    }


    @Override
    protected void initView() {
        // -2: a login request is in progress
        if (LoginManager.getInstance().getLoginState() == -2) {
            showProgressMessage(true, R.string.um_logining);
        }
    }

    @Override
    public void onDestroyView() {
        RxBusHelper.unregister(this);

        KeyboardUtil.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Subscribe
    public void onMessageEvent(RefreshEvent event) {
        // Ignores events once the view is gone, and acts only on type 0.
        if (!isViewDestroyed()) {
            if (event.type == 0) {
                showLoading(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                // Back records the statistics event before closing the whole activity.
                trackStatistics();
                getActivity().finish();
                break;
            case R.id.tv_findpassword: {
                // Without a network a toast is shown and the find-password screen is not opened.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show(context, R.string.s_no_wifi);
                    return;
                }
                Analytics.onEvent("18");
                // The number goes to the find-password screen as shown, with the formatter's
                // spaces.
                String username = userNameInput.getText().toString().trim();
                Navigator.openFindPassword(context, username);
            }
            break;
            case R.id.login_button:
                doLogin();
                break;
            default:

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(tag, "authActivityCallback");
        // Request 10004 returning RESULT_OK closes the activity; the return skips the phone-number
        // branch.
        if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
            return;
        }

        // Request 10006 with result code 10007 fills in the number from the returned "phonenum"
        // extra.
        if (requestCode == 10006 && resultCode == 10007) {
            setPhoneNumber(data.getStringExtra("phonenum"));
        }
    }

    /**
     * Ignores null; otherwise it formats the number, puts the caret after its last character and
     * empties the password. It needs createView to have run, because both fields are assigned
     * there.
     */
    public void setPhoneNumber(String phone) {
        if (phone != null) {
            phone = NumberUtils.formatPhoneNumber(phone);
            userNameInput.setText(phone);
            userNameInput.setSelection(phone.length());
            passwordInput.setText("");
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops. Only when all pass is
     * the keyboard hidden and the request sent, with every space removed from the number and the
     * password passed untrimmed.
     */
    private void doLogin() {
        if (!isValidPhone(userNameInput.getText().toString().trim())) {
            ToastUtils.show(context, R.string.um_username_info);
        } else if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.show(context, R.string.um_password_empty);
        } else if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(context, R.string.s_no_wifi);
        } else {
            KeyboardUtil.hideKeyboard(getActivity());
            Analytics.onEvent("14");
            LoginManager.getInstance().loginWithCredentials(userNameInput.getText().toString().replaceAll(" ", "").trim(),
                    passwordInput.getText().toString(), context, jsonStr);
        }
    }

    /**
     * Only the length is checked after removing spaces: "123 4567 8901" becomes an 11-character
     * string and passes, while 10 or 12 characters fail.
     */
    private boolean isValidPhone(String phone) {
        phone = phone.replaceAll(" ", "");
        if (phone.length() != 11) {
            return false;
        }
        return true;
    }

    /**
     * Records analytics event 301; the back button calls it before finishing the activity.
     */
    public void trackStatistics() {
        Analytics.onEvent("301");
    }
}
