/*
 * Hosts a three-step registration flow in one content container: verifying the phone number,
 * setting a password, and completing profile details. initData builds the agreement line with a
 * tappable protocol link and places VerifyPhoneNumFragment. showSetPwd and showCompleteInfo each
 * replace the container with the next step, using the same transition and adding a back-stack
 * entry. The back key is routed to handleBack. handleBack chooses between finishing, popping one
 * step, or asking first, based on the fragment currently in the container.
 */
package com.jalvebex.miroro.view.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.login.CompleteInfoFragment;
import com.jalvebex.miroro.view.fragment.login.SetPwdFragment;
import com.jalvebex.miroro.view.fragment.login.VerifyPhoneNumFragment;

import tv.miroro.zues.widget.spanny.MyClickableSpan;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class RegistActivity extends BaseActivity {
    /**
     * These registration values are public, and this class never assigns them, so they are filled
     * in from outside.
     */
    public String phoneNum;
    public String verifyCode;
    public String password;

    private VerifyPhoneNumFragment verifyPhoneFragment;
    private SetPwdFragment setPwdFragment;
    private CompleteInfoFragment completeInfoFragment;

    /**
     * Holds whichever transaction was built last. Each show method starts a fresh one because a
     * committed transaction cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    public void initView() {
        setContentView(R.layout.activity_regist);
        // ADJUST_PAN moves the window up instead of resizing it when the keyboard opens.
        // STATE_ALWAYS_HIDDEN keeps the keyboard closed when the screen first gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void initData() {
        TextView tvAgreeMent = (TextView) findViewById(R.id.tv_agreement);

        Spanny builder = new Spanny();
        builder.appendSpan(context.getResources().getString(R.string.regist_agree), new ForegroundColorSpan(context.getResources().getColor(R.color.kas_gray)));
        // The link starts where the gray lead-in text ends, so the span covers the protocol title
        // together with its 《 》 brackets.
        int pictureTextSpanStart = builder.length();
        String title = context.getResources().getString(R.string.user_protocol_3);
        builder.append("《" + title + "》");
        MyClickableSpan.ClickableData config = new MyClickableSpan.ClickableData(
                title,
                context.getResources().getColor(R.color.create_group_agreement_color),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String h5Url = ApiClient.getH5Url(14);
                        Navigator.openH5(context, h5Url, context.getResources().getString(R.string.user_protocol_3));
                    }
                }
        );

        // INCLUSIVE_EXCLUSIVE means text later appended at the end of the builder falls outside
        // the link.
        builder.setSpan(new MyClickableSpan(context, config), pictureTextSpanStart,
                builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The movement method lets the MyClickableSpan receive taps. Setting it makes a TextView
        // focusable, so setFocusable(false) must come after it.
        tvAgreeMent.setMovementMethod(MyLinkMovementMethod.getInstance());
        tvAgreeMent.setFocusable(false);
        tvAgreeMent.setText(builder);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        verifyPhoneFragment = new VerifyPhoneNumFragment();

        // The type extra defaults to 1 and is passed unchanged to the phone-verification step.
        int method = getIntent().getIntExtra("type", 1);
        Bundle bundle = new Bundle();
        bundle.putInt("type", method);
        verifyPhoneFragment.setArguments(bundle);
        LoginHelper.applyTransition(fragmentTransaction, true);
        fragmentTransaction.replace(R.id.content, verifyPhoneFragment, "VerifyPhoneNumFragment");
        // The first step also goes on the back stack, so popping it would leave the container
        // empty. That is why handleBack finishes at this step instead of popping.
        fragmentTransaction.addToBackStack("VerifyPhoneNumFragment");
        // commitAllowingStateLoss does not throw if the activity's state was already saved. The
        // cost is that the transaction may be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle;
        // Every back press is consumed here, even when handleBack only shows a dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }


    public void handleBack() {
        getSupportFragmentManager().getBackStackEntryCount();
        // The decision uses the fragment actually in the container, so it follows pops made by the
        // user or by the dialogs below.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof VerifyPhoneNumFragment) {
            // While verifyPhoneFragment.isCounting is true, leaving needs confirmation. The cancel
            // button finishes the activity and the confirm button only closes the dialog.
            if (verifyPhoneFragment.isCounting) {
                SweetAlertDialog dialog = new SweetAlertDialog(RegistActivity.this, 0);
                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).setCancelText(getString(R.string.sure_getcodeing_back))
                        .setConfirmText(getString(R.string.wait_text))
                        .setTitleText(getString(R.string.info_title))
                        .setContentText(getString(R.string.verify_code_dealy_1) + "\n" + getString(R.string.verify_code_dealy_2))
                        .show();
            } else {
                finish();
            }
        } else if (fragment instanceof CompleteInfoFragment) {
            // Leaving the final step asks first. Its cancel button pops back one step instead of
            // finishing, and its confirm button keeps the user here.
            SweetAlertDialog dialog = new SweetAlertDialog(RegistActivity.this, 0);
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    getSupportFragmentManager().popBackStackImmediate();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            }).setCancelText(getString(R.string.um_back))
                    .setConfirmText(getString(R.string.alert_dialog_cancel))
                    .setTitleText(getString(R.string.info_title))
                    .setContentText(getString(R.string.complete_regist_success_1) + "\n" + getString(R.string.complete_regist_success_2))
                    .show();
        } else if (fragment instanceof SetPwdFragment) {
            // The password step returns straight to the step beneath it on the back stack, with no
            // dialog.
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }


    public void showSetPwd() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setPwdFragment = new SetPwdFragment();
        LoginHelper.applyTransition(fragmentTransaction, true);
        fragmentTransaction.replace(R.id.content, setPwdFragment, "SetPwdFragment");
        fragmentTransaction.addToBackStack("SetPwdFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showCompleteInfo() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        completeInfoFragment = new CompleteInfoFragment();
        Bundle bundle = new Bundle();
        // This step always gets type 1, whatever type the activity was started with.
        bundle.putInt("type", 1);
        completeInfoFragment.setArguments(bundle);
        LoginHelper.applyTransition(fragmentTransaction, true);
        fragmentTransaction.replace(R.id.content, completeInfoFragment, "CompleteInfoFragment");
        fragmentTransaction.addToBackStack("CompleteInfoFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

}
