/*
 * Handles the password step of registration inside RegistActivity. initViews builds the title bar,
 * pushes the input block down by a share of the screen height, starts the field masked and leaves
 * the next button disabled. A text watcher then enables the button and shows the clear icon
 * whenever the field holds non-blank text. The Done key and the next button both go through
 * submitPassword, which checks the length, stores the password on the activity and advances. The
 * eye icon switches masking on and off.
 */
package com.jalvebex.miroro.view.fragment.regist;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.RegistActivity;
import com.jalvebex.miroro.view.base.BaseFragment;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class SetPwdFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private ImageView backIcon;
    private ImageView clearIcon;
    private ImageView showPwdIcon;
    private EditText pwdEdit;
    private boolean pwdVisible = false;
    private TextView nextButton;

    /**
     * Set by casting the host activity in createView; goBack and toNextStep go through it, so a
     * host other than RegistActivity throws ClassCastException there.
     */
    RegistActivity registActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setupActivity(getActivity());
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_pwd, null);
        registActivity = (RegistActivity) getActivity();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // 顶部标题栏
        titleView = (TextView) view.findViewById(R.id.tittle_name);
        titleView.setText(R.string.text_set_password);
        backIcon = (ImageView) view.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registActivity.goBack();
            }
        });
        view.findViewById(R.id.title_bottom_line).setVisibility(View.GONE);

        RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.user_name_layout);
        Point point = DeviceUtils.getScreenSize(getActivity());
        ViewGroup.LayoutParams llParams = rLayout.getLayoutParams();
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) llParams;
        // The top margin is 7% of the screen height, truncated to whole pixels: a 1920-pixel-tall
        // screen gives 134. The cast above requires the layout's parent to be a RelativeLayout.
        rlParams.setMargins(0, (int) (point.y * 0.07), 0, 0);
        rLayout.setLayoutParams(rlParams);

        clearIcon = (ImageView) view.findViewById(R.id.iv_pwd_clear);
        clearIcon.setOnClickListener(this);

        showPwdIcon = (ImageView) view.findViewById(R.id.iv_showpwd);
        pwdEdit = (EditText) view.findViewById(R.id.set_pwd);

        //显示密码的眼睛图标
        showPwdIcon.setOnClickListener(this);
        showPwdIcon.setImageResource(R.drawable.ic_hide_pwd);
        // The field starts masked, matching pwdVisible being false and the hide icon set just
        // above.
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        nextButton = (TextView) view.findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        //初始时禁用下一步按钮
        nextButton.setEnabled(false);
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    submitPassword();
                }
                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs after submitPassword.
                return false;
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means whitespace-only input counts as empty, which keeps the button
                // disabled and hides the clear icon.
                if (s.toString().trim().length() > 0) {
                    nextButton.setBackgroundResource(R.drawable.login_button_background_selector);
                    nextButton.setClickable(true);
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setEnabled(false);
                    clearIcon.setVisibility(View.GONE);
                    nextButton.setTextColor(getResources().getColor(R.color.transparent_60_white));
                    nextButton.setBackgroundResource(R.drawable.login_button_bg_normal);
                }
            }
        });
    }

    private void submitPassword() {
        // The untrimmed length must be 6 to 20 inclusive: 5 or 21 characters show a toast, while 6
        // or 20 pass. The Done key reaches this check even when the button is disabled, so empty
        // text ends here with the toast.
        int pwLen = pwdEdit.getText().toString().length();
        if (pwLen > 20 || pwLen < 6) {
            Toast.makeText(getActivity(), R.string.password_length, Toast.LENGTH_SHORT).show();
            return;
        }
        //跳到下一步
        ((RegistActivity) getActivity()).password = pwdEdit.getText().toString();
        KeyboardUtil.hideKeyboard(getActivity());
        registActivity.toNextStep();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                submitPassword();
                break;
            case R.id.iv_pwd_clear:
                // Clearing the text fires the watcher, which disables the next button and hides
                // this icon again.
                pwdEdit.setText("");
                break;
            case R.id.iv_showpwd:
                //设置密码是否可见
                if (pwdEdit.getText().toString().length() > 0) {
                    if (!pwdVisible) {
                        showPwdIcon.setImageResource(R.drawable.ic_show_pwd);
                        pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    } else {
                        showPwdIcon.setImageResource(R.drawable.ic_hide_pwd);
                        pwdEdit.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                    }
                    pwdVisible = !pwdVisible;
                    // Swapping the transformation method can move the cursor, so the selection is
                    // placed back at the end of the text.
                    CharSequence text = pwdEdit.getText();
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
}
