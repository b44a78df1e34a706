/*
 * Shows a dialog that binds a phone number by SMS code. The user types a number, taps get-code,
 * which starts a 60-second countdown and calls ImApi.sendVerifyCode, then enters the code and
 * submits it through ImApi.verifyPhoneCode. On a successful verification the same layout is
 * switched to a result view chosen by the returned setPasswordType. The isCounting flag, driven by
 * the timer, controls the get-code button's look and makes the close button and back key ask for
 * confirmation instead of dismissing. The country code is replaced whenever an ImCountryCodeEvent
 * arrives over RxBus, and dismissing the dialog hands dismissResult to the optional
 * dismissCallback.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.TextView;

import io.reactivex.functions.Predicate;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.ImCountryCodeEvent;
import tv.miroro.athena.ui.activity.SingleWithTitleActivity;
import tv.miroro.athena.ui.base.IMBaseDialog;
import com.jalvebex.miroro.prefs.Navigator;
import tv.miroro.basis.router.facade.listener.Callback;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.edittext.ClearEditText;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class VerifyPhoneDialog extends IMBaseDialog implements View.OnClickListener{
    private static final String TAG =   "VerifyPhoneDialog";

    private TextView closeView;
    private LinearLayout gotoVerifyLayout;
    private LinearLayout userLayout;
    private ClearEditText phoneInput;
    private EditText codeInput;
    private TextView nextButton;
    private TextView getCodeButton;
    private ImageView iconView;
    private TextView verifySuccessText;
    private LinearLayout gotoSettingLayout;
    private TextView setContentText;
    private TextView setPasswordButton;
    private View dividerLine;
    private TextView moreText;
    private TextView countryCodeText;

    private boolean canceledOnTouchOutside;
    /**
     * Passed to dismissCallback from onDismiss; it starts false and no shown path assigns it
     * again.
     */
    private boolean dismissResult = false;
    private Predicate<Boolean> dismissCallback;

    /**
     * Compared as strings against the setPasswordType field of the verification response in
     * handleSetPasswordType.
     */
    private final static String SET_PASSWORD_YES = "1";
    private final static String SET_PASSWORD_NO  = "0";
    /**
     * Static, so it is shared by every instance: onCreate adds one and onDestroy subtracts one,
     * giving the number of instances created and not yet destroyed.
     */
    public static int openCount = 0;
    public static boolean hasCreated = false;
    /**
     * Set true on every timer tick and false in onFinish; the phone text watcher, the close button
     * and the back-key listener all read it.
     */
    public boolean isCounting = false;//是否在60s倒计时中

    private CountDownTimer countDownTimer;//倒计时获取验证码

    /**
     * Sent with both the send-code and verify-code requests, shown as "+code" in countryCodeText,
     * and replaced by onMessageEvent.
     */
    private int countryCode = 86;//默认是中国国家码

    /**
     * The returned dialog cannot be cancelled by touching outside and reports to function on
     * dismiss; setPassword is not read here.
     */
    public static VerifyPhoneDialog newInstance(boolean setPassword,Predicate<Boolean> function) {
        VerifyPhoneDialog im = new VerifyPhoneDialog();
        // Overrides the constructor's default of true; it only takes effect if set before
        // onCreateDialog runs.
        im.setCancelableOnTouchOutside(false);
        im.setDismissCallback(function);
        return im;
    }

    public VerifyPhoneDialog() {
        canceledOnTouchOutside = true;
        dismissResult = false;

        // Runs for 60000 ms with a tick every 1000 ms; onTick gets the milliseconds left, so 42500
        // ms left shows as 42500 / 1000 = "42s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //计时过程显示
                isCounting = true;
                // The timer is built in the constructor, before initView has found any views, so
                // the button may still be null here.
                if(null != getCodeButton) {
                    getCodeButton.setText(millisUntilFinished / 1000 + "s");
                    getCodeButton.setBackgroundResource(android.R.color.transparent);
                    getCodeButton.setTextColor(getResources().getColor(R.color.im_kas_littlegray));
                    getCodeButton.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                    // The button stays disabled for the whole countdown, so a second request
                    // cannot start while one is running.
                    getCodeButton.setEnabled(false);
                }
            }
            @Override
            public void onFinish() {
                // Besides running when the 60 s are up, onFinish is also called directly by the
                // failure and success paths to reset the button at once.
                isCounting = false;
                if(null != getCodeButton) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setBackgroundResource(R.drawable.im_bg_getcode);
                    getCodeButton.setTextColor(ContextCompat.getColorStateList(context, R.color.im_00a699));
                    getCodeButton.setGravity(Gravity.CENTER);
                    getCodeButton.setText(R.string.im_text_get_veritfy_again);//重新获取
                }
            }
        };

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openCount++;
        hasCreated = true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Uses whatever setCancelableOnTouchOutside stored before the dialog was created.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds all views and listeners and registers with RxBus; nextButton is looked up after
        // the code watcher is added, which works because that watcher reads the field only when
        // text changes later.
        View rootView = inflater.inflate(R.layout.im_dialog_verify_phone, container, false);

        gotoVerifyLayout = (LinearLayout)rootView.findViewById(R.id.ll_goto_verify);
        closeView = (TextView) rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        countryCodeText = (TextView) rootView.findViewById(R.id.textView);
        countryCodeText.setOnClickListener(this);
        countryCodeText.setText("+" + countryCode);

        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        verifySuccessText = (TextView) rootView.findViewById(R.id.tv_verifysuccess);
        gotoSettingLayout = (LinearLayout)rootView.findViewById(R.id.ll_goto_setting);
        setContentText = (TextView) rootView.findViewById(R.id.tv_set_content);
        setPasswordButton = (TextView) rootView.findViewById(R.id.tv_set);
        setPasswordButton.setOnClickListener(this);

        moreText = (TextView) rootView.findViewById(R.id.tv_more);

        userLayout = (LinearLayout)rootView.findViewById(R.id.user_layout);
        getCodeButton = (TextView) rootView.findViewById(R.id.tv_getcode);
        // Get-code starts disabled and is enabled by the phone watcher once any non-blank text is
        // typed.
        getCodeButton.setEnabled(false);//一开始点击不可用
        getCodeButton.setOnClickListener(this);

        phoneInput = (ClearEditText) rootView.findViewById(R.id.user_name);
        phoneInput.setClearDrawable(ContextCompat.getDrawable(context,R.drawable.im_ic_clear_phone));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //手机号不为空，获取验证码可用
                if(s.toString().trim().length() > 0){
                    //手机号不为空
                    //局部更新，再次判断
                    if(!isCounting) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setBackgroundResource(R.drawable.im_bg_getcode);
                        getCodeButton.setTextColor(ContextCompat.getColorStateList(context, R.color.im_00a699));

                    }

                }else {
                    //手机号为空
                    if(!isCounting) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setBackgroundResource(R.drawable.im_bg_getcode_p);
                        // Dimmed version of the enabled text colour, used for the disabled state.
                        getCodeButton.setTextColor(Color.parseColor("#6600a699"));
                    }
                }
            }
        });

        codeInput = (EditText) rootView.findViewById(R.id.input_code);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action submits; returning false leaves the event unconsumed so
                // the editor's default handling still runs.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    //点击submit
                    submitVerifyCode();
                }
                return false;
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only while the code field holds non-blank text; an empty or
                // all-space field disables it again.
                if(s.toString().trim().length() > 0){
                    //当前有输入验证码
                    //可用
                    nextButton.setBackgroundResource(R.drawable.im_verify_background_selector);
                    nextButton.setClickable(true);
                    nextButton.setTextColor(getResources().getColor(R.color.im_00a699));
                    nextButton.setEnabled(true);
                }else {
                    //不可用
                    nextButton.setClickable(false);
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.im_verify_bg_normal);
                    nextButton.setTextColor(getResources().getColor(R.color.im_transparent_70_00a699));
                }
            }
        });

        dividerLine = rootView.findViewById(R.id.line);

        nextButton = (TextView) rootView.findViewById(R.id.tv_next);
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

        //监听back键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handle = false;
                // Back is intercepted only during the countdown; otherwise handle stays false and
                // the dialog's normal back handling applies.
                if (keyCode == KeyEvent.KEYCODE_BACK && isCounting) {
                    //监听到back键,显示取消弹框
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        showCancelConfirm();
                    }
                    handle = true;
                }
                return handle;
            }
        });

        // Registration must happen before country-code events can reach onMessageEvent; onDestroy
        // unregisters.
        RxBusHelper.register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view) {
        String more = context.getString(R.string.im_verifiy_mobile_more);

        // The clickable span opens an H5 page whose URL comes from ImApi.getH5Url(2).
        MyClickableSpan.ClickableData more_data = new MyClickableSpan.ClickableData(more, ContextCompat.getColor(context, R.color.im_white), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更多
                String url = ImApi.getH5Url(2);
                Navigator.openH5(context, url, context.getString(R.string.im_h5_verify_mobile));
            }
        });


        Spanny spanny_more = new Spanny();
        spanny_more.appendSpan(more, new MyClickableSpan(context,more_data));

        // Without this movement method the clickable span in moreText would not receive taps.
        moreText.setMovementMethod(MyLinkMovementMethod.getInstance());
        moreText.setText(spanny_more);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            //点击叉号线，此时弹出提示框
            if (isCounting) {
                //如果当前还在60s倒计时中
                showCancelConfirm();
            } else {
                dismissAllowingStateLoss();
            }
        } else if (v.getId() == R.id.tv_next) {
            // Next has two roles decided by its current label: before success it submits the code,
            // after showVerifySuccess relabels it, it closes the dialog.
            if (nextButton.getText().toString().equals(getResources().getString(R.string.im_goto_verify))) {
                submitVerifyCode();
            }else if (nextButton.getText().toString().equals(getResources().getString(R.string.im_konw))) {
                dismissAllowingStateLoss();
            }
        }else if (v.getId() == R.id.tv_set){
            //去设置
            String url = ImApi.getH5Url(3);
            Navigator.openH5(context, url, context.getString(R.string.im_set_pwd));

            dismissAllowingStateLoss();

        }else if (v.getId() == R.id.tv_getcode){
            //获取验证码
            String phoneNum= phoneInput.getText().toString().replaceAll(" ", "").trim();
            if (!isValidPhone(phoneNum)) {
                T.show(context, R.string.im_um_username_info);
            }else if (!AppUtils.isNetworkAvailable()) {
                T.show(context, R.string.im_s_no_wifi);
            }else {
                //开始倒计时
                countDownTimer.start();
                //发送验证码到手机
                sendVerifyCode(phoneNum);
            }
        }else if (v.getId() == R.id.textView){
            //点击跳转到国家码
            Intent intent = new Intent(getActivity(), SingleWithTitleActivity.class);
            intent.putExtra("type",1);
            getActivity().startActivity(intent);

        }
    }

    /**
     * 发送短信验证码
     */
    private void sendVerifyCode(final String phoneNum){
        // A response with code 0 counts as sent and nothing else happens; a non-zero code or a
        // null response is routed into onFailure, which resets the countdown and shows a toast.
        ImApi.sendVerifyCode(new Callback<JSONObject>() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (isFinishing()) {
                    return;
                }
                if (jsonObject != null) {
                    int code = jsonObject.optInt("code");
                    String message =jsonObject.optString("message");
                    if (code == 0){
                        //发送成功
                    }else {
                        onFailure(code, message, null);
                    }
                } else {
                    // A null response goes to onFailure with no message, which shows the generic
                    // failure string.
                    onFailure(0,null, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                if (isFinishing()) {
                    return;
                }

                if (countDownTimer != null){
                    //发送验证码失败，那就停止倒计时，重新获取验证码
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                }

                if (Utils.isEmpty(errorMsg)) {
                    T.show(context, R.string.im_get_verify_code_failed);
                }else {
                    //弹出提示（手机号可能不存在)
                    T.show(context, errorMsg);
                }
            }
        },phoneNum,5,countryCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the dialog width at 300 dp converted to pixels and lets the height wrap its
        // content.
        setDialogSize(AppUtils.dp2px(context,300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        openCount--;
        super.onDestroy();
        RxBusHelper.unregister(this);
        // The timer is cancelled so no tick touches the views after destruction, and nulled so the
        // later null checks in the callbacks skip it.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            try {
                // Predicate.test declares a checked exception, so any failure in the callback is
                // caught and printed rather than thrown out of onDismiss.
                dismissCallback.test(dismissResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 点击下一步认证短信验证码
     */
    private void submitVerifyCode() {
        //认证短信验证码
        String phoneNum = phoneInput.getText().toString().replaceAll(" ", "").trim();
        // Checks run in order: phone format, then a non-empty code, then network; only when all
        // three pass is a request sent.
        if (!isValidPhone(phoneNum)) {
            T.show(context, R.string.im_um_username_info);
        }else {
            String code = codeInput.getText().toString();
            if (Utils.isEmpty(code)) {//判断不为空
                //请输入验证码
                T.show(context,R.string.im_please_input_veritfy_code);
            }else {
                if (!AppUtils.isNetworkAvailable()) {
                    T.show(context, R.string.im_s_no_wifi);
                }else {
                    // The keyboard is hidden before the request so the result toast and any layout
                    // change are not covered.
                    KeyboardUtil.hideKeyboard(codeInput);
                    final String inputNum = phoneInput.getText().toString().replaceAll(" ", "").trim();
                    ImApi.verifyPhoneCode(new Callback<JSONObject>() {
                        @Override
                        public void onStart() {
                            if (isFinishing()) {
                                return;
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (isFinishing()) {
                                return;
                            }
                            if (jsonObject != null) {
                                int code = jsonObject.optInt("code");
                                String message =jsonObject.optString("message");
                                JSONObject data = jsonObject.optJSONObject("data");
                                // Success needs both code 0 and a data object; anything else,
                                // including a null response, goes to onFailure.
                                if (code == 0 && data != null){
                                    //取消计时
                                    if (countDownTimer != null){
                                        // Stopping the timer here clears isCounting, so afterwards
                                        // back and close no longer ask for confirmation.
                                        countDownTimer.onFinish();
                                        countDownTimer.cancel();
                                    }

                                    //验证及绑定成功
                                    //优先显示：邀请码提示语
                                    String tips = data.optString("inviteTips","");
                                    // An invite tip, when present, is toasted before the result
                                    // view is shown.
                                    if (!TextUtils.isEmpty(tips)){
                                        T.show(context,tips);
                                    }

                                    handleSetPasswordType(data);
                                }else {
                                    onFailure(code, message, null);
                                }
                            } else {
                                onFailure(0,null, null);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                            // Unlike the send path, a failed verification only shows a toast and
                            // leaves the countdown running.
                            if (isFinishing()) {
                                return;
                            }

                            //弹出提示（手机号可能不存在)
                            if (Utils.isEmpty(errorMsg)){
                                T.show(getActivity(),getString(R.string.im_verfit_code_failed));
                            }else {
                                //验证码不正确，弹出提示
                                T.show(getActivity(),errorMsg);
                            }
                        }
                    },inputNum,code,countryCode);
                }
            }
        }
    }

    /**
     * 处理验证结果
     * @param data return data
     */
    private void handleSetPasswordType(JSONObject data) {
        //setPasswordType 指针是否已经设置密码
        //0:未设置, 1:已设置
        String phoneNum = data.optString("phoneNum");
        // optString returns an empty string when the field is missing, which matches neither
        // constant, so the view then stays unchanged.
        String Password_Type = data.optString("setPasswordType");

        // "0" calls showVerifySuccess with false and "1" with true; any other value does nothing.
        if (Password_Type.equals(SET_PASSWORD_NO)){
            //未设置
            showVerifySuccess(false,phoneNum);

        }else if (Password_Type.equals(SET_PASSWORD_YES)) {
            //已设置密码
            showVerifySuccess(true,phoneNum);

        }
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        canceledOnTouchOutside = cancelable;
    }

    public void setDismissCallback(Predicate<Boolean> function) {
        dismissCallback = function;
    }

    /**
     * 成功绑定已设置/未设置密码，UI视图更新
     * @param success 是否设置了密码
     * @param phoneNum 已绑定的手机号
     **/
    public void showVerifySuccess(boolean success,String phoneNum) {
        // Hides the input layouts, divider and close button, shows the result views, and relabels
        // Next so its click branch now dismisses; with close hidden, that button is the remaining
        // way out.
        gotoVerifyLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.GONE);
        gotoSettingLayout.setVisibility(View.VISIBLE);
        verifySuccessText.setVisibility(View.VISIBLE);
        setContentText.setVisibility(View.VISIBLE);
        iconView.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.im_verifyphone_success));
        nextButton.setText(R.string.im_konw);
        dividerLine.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);

        // When true, the set-password button is shown with the login-by-phone text; when false,
        // that button is hidden and the bound-success text is used; phoneNum fills the template in
        // both.
        if (success){
            setPasswordButton.setVisibility(View.VISIBLE);
            setContentText.setText(String.format(getResources().getString(R.string.im_set_phonenum_to_login),phoneNum));
        }else {
            setPasswordButton.setVisibility(View.GONE);
            setContentText.setText(String.format(getResources().getString(R.string.im_set_phonenum_success),phoneNum));
        }
    }

    /**
     * 倒计时中退出时的确认弹框
     */
    private void showCancelConfirm() {
        // The cancel button, labelled to confirm leaving, closes the alert and then this dialog;
        // the confirm button, labelled to wait, closes only the alert and leaves the countdown
        // running.
        new SweetAlertDialog(getContext(), 0).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sAlertDialog) {
                sAlertDialog.dismiss();
                dismissAllowingStateLoss();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sAlertDialog) {
                sAlertDialog.dismiss();

            }
        }).setCancelText(getString(R.string.im_sure_getcodeing_back)).setConfirmText(getString(R.string.im_wait_text)).setTitleText(getString(R.string.im_info_title)).setContentText(getString(R.string.im_verify_code_dealy_1)+ "\n"+getString(R.string.im_verify_code_dealy_2)).show();
    }

    /**
     * 判断手机号
     * @param phone input 的手机号
     */
    private boolean isValidPhone(String phone) {
        // Spaces are removed again so the method also works on raw input; the string must then be
        // non-empty and contain only digits, so "12 345" passes, while any "+" or letter fails;
        // there is no length limit.
        phone = phone.replaceAll(" ", "");
        return phone.length() > 0 && Pattern.compile("[0-9]*").matcher(phone).matches();
    }
    //================================= 国家码修改===================================================

    @Subscribe
    public void onMessageEvent(ImCountryCodeEvent event) {
        // Events are ignored after detach or before initView has bound countryCodeText; otherwise
        // the new area code is used by the next send or verify request.
        if (isDetached() || event == null || countryCodeText == null) {
            return;
        }
        countryCode = event.areaCode;
        countryCodeText.setText("+" + countryCode);
    }

}
