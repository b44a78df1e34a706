/*
 * Password step of the registration flow hosted in RegistActivity. The user types a password, can
 * toggle whether it is shown, and submits it with the next button or the keyboard's done action. A
 * text watcher enables and restyles the next button only while the trimmed text is non-empty.
 * submitPassword checks that the length is 6 to 20 before storing the value on the activity,
 * hiding the keyboard and asking the activity to show the completion step. The host activity must
 * be a RegistActivity, since createView casts to it.
 */
package com.jalvebex.miroro.view.fragment.login;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.login.RegistActivity;
import com.jalvebex.miroro.view.base.BaseFragment;

import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.widget.edittext.ClearEditText;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class SetPwdFragment extends BaseFragment implements View.OnClickListener {
    private ClearEditText passwordEdit;
    private TextView nextButton;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Set in createView from the host activity; the back click and submitPassword rely on it.
     */
    RegistActivity registActivity;
    private ImageView showPwdButton;
    private View placeholderView;
    /**
     * Starts false to match the masked transformation applied in initViews; onClick flips it on
     * each successful toggle.
     */
    private boolean passwordVisible = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.initWindow(getActivity());
    }

    @Override
    protected View createView(LayoutInflater emlayoutinflater, ViewGroup enviewgroup, Bundle enbundle) {
        // Inflated with a null parent, so the layout XML root's layout_* attributes are not
        // resolved against a container.
        View view = emlayoutinflater.inflate(R.layout.fragment_set_pwd, null);
        registActivity = (RegistActivity) getActivity();

        // 浏览设置密码页面
        CSFeedbackMgr.getInstance().sendPageEvent("402");

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tittle_name);
        titleView.setText(R.string.text_set_password);
        backButton = (ImageView) view.findViewById(R.id.back_icon);
        backButton.setOnClickListener(this);

        RelativeLayout vnumlay = (RelativeLayout) view.findViewById(R.id.user_name_layout);
        Point ptn = AppUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vnumlay.getLayoutParams();
        // The top margin is 7% of screen height, e.g. a 1920 px tall screen gives 134.4, truncated
        // to 134 px by the cast.
        lp.setMargins(0, (int) (ptn.y * 0.07), 0, 0);
        vnumlay.setLayoutParams(lp);

        showPwdButton = (ImageView) view.findViewById(R.id.iv_showpwd);
        passwordEdit = (ClearEditText) view.findViewById(R.id.set_pwd);
        passwordEdit.setClearDrawable(ContextCompat.getDrawable(context, R.drawable.ic_clear_phone));
        showPwdButton.setOnClickListener(this);
        showPwdButton.setImageResource(R.drawable.ic_hide_pwd);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置文本不可见
        nextButton = (TextView) view.findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        // Starts disabled because the field is empty; the text watcher below enables it once there
        // is input.
        nextButton.setEnabled(false);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPassword();
                }
                // Returning false lets the default handling of the done action continue after
                // submitting.
                return false;
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips restyling once the fragment is detached, before getResources is reached.
                if (isDetached()) {
                    return;
                }
                if (nextButton != null) {
                    // The trimmed length is used here, so spaces alone keep the button disabled.
                    // submitPassword counts the untrimmed length, so "  abcd  " enables the button
                    // and passes the 6–20 check with length 8.
                    if (s.toString().trim().length() > 0) {
                        nextButton.setBackgroundResource(R.drawable.login_button_background_selector);
                        nextButton.setClickable(true);
                        nextButton.setEnabled(true);
                        nextButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        nextButton.setClickable(false);
                        nextButton.setEnabled(false);
                        nextButton.setTextColor(getResources().getColor(R.color.transparent_60_white));
                        nextButton.setBackgroundResource(R.drawable.login_button_bg_normal);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                registActivity.handleBack();
                break;
            case R.id.tv_next:
                submitPassword();
                break;
            case R.id.iv_showpwd:
                // On an empty field the toggle does nothing, leaving both the icon and the flag
                // unchanged.
                if (passwordEdit.getText().toString().length() > 0) {
                    if (!passwordVisible) {
                        showPwdButton.setImageResource(R.drawable.ic_show_pwd);
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设置文本可见
                    } else {
                        showPwdButton.setImageResource(R.drawable.ic_hide_pwd);
                        passwordEdit.setTransformationMethod( PasswordTransformationMethod.getInstance());//设置文本不可见
                    }
                    passwordVisible = !passwordVisible;
                    // After switching the transformation, the cursor is put back at the end of the
                    // text so typing continues after the last character.
                    CharSequence text = passwordEdit.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void submitPassword() {
        int length = passwordEdit.getText().toString().length();
        // Both bounds are inclusive: 6 and 20 characters pass, while 5 or 21 show the length toast
        // and keep the user on this page.
        if (length > 20 || length < 6) {
            Toast.makeText(getActivity(), R.string.password_length, Toast.LENGTH_SHORT).show();
        } else {
            ((RegistActivity) getActivity()).verifyCode = passwordEdit.getText().toString();
            KeyboardUtil.hideKeyboard(getActivity());
            registActivity.showCompleteInfo();
        }
    }

    /**
     * Sends page event 403 through CSFeedbackMgr whenever a caller invokes it.
     */
    public void trackEvent() {
        // 确定注册
        CSFeedbackMgr.getInstance().sendPageEvent("403");
    }
}
