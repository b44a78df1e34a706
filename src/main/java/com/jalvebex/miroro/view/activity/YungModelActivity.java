/*
 * Drives a small flow of pages in one container, tracked by currentStep. Step 1 is the
 * YungModelFragment, and steps 2 to 4 are the YungModelPassWordFragment built with 1, 2 or 3 as
 * its last argument. Only the show methods change the step, so it always names the visible page.
 * Both the back icon and the hardware Back key follow the same map: step 1 finishes, 2 and 4 go to
 * step 1, and 3 goes to step 2. needsPassword mirrors the saved status from PrefsManager and is
 * refreshed whenever step 1 is shown.
 */
package com.jalvebex.miroro.view.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.dialog.yungmodel.YungModelShowDialog;
import com.jalvebex.miroro.view.fragment.yungmodel.YungModelFragment;
import com.jalvebex.miroro.view.fragment.yungmodel.YungModelPassWordFragment;

public class YungModelActivity extends BaseActivity {
    private int currentStep = 1;    //当前显示的页面(1-4)
    /**
     * Read from the saved status in initData and in each showYungModelFragment. It is reused when
     * Back returns from step 3 to step 2.
     */
    private boolean needsPassword;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_yung_model);
    }

    @Override
    public void initListeners() {
        final TextView titleView = (TextView) findViewById(tv.miroro.gaea.R.id.tittle_name);
        titleView.setVisibility(View.GONE);
        findViewById(tv.miroro.play.R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStep == 1) {
                    finish();
                } else {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    // Closes the keyboard a password step may have left open. The title view is
                    // used only for its window token.
                    imm.hideSoftInputFromWindow(titleView.getWindowToken(), 2);
                    if (currentStep == 2) {
                        showYungModelFragment(false, 0);
                    } else if (currentStep == 3) {
                        showPasswordFragment(needsPassword, "");
                    } else {
                        showYungModelFragment(false, 0);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        boolean yumgStatus = PrefsManager.getInstance().getYungModelStatus();
        needsPassword = yumgStatus;
        showYungModelFragment(false, 0);
    }


    /**
     * 显示YungModelFragment
     *
     * @param isFirstShow 为true时显示提示dialog
     */
    public void showYungModelFragment(boolean isFirstShow, int dialogTag) {
        // replace removes whichever step was showing. Every method here also resets currentStep to
        // match the new fragment. The page reads the mode as a password step has just left it.
        needsPassword = PrefsManager.getInstance().getYungModelStatus();
        YungModelFragment model = YungModelFragment.newInstance(needsPassword);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.yung_content, model)
                .commitAllowingStateLoss();
        currentStep = 1;
        if (isFirstShow) {
            // Shown only when the caller asks for it. dialogTag is passed to the dialog unchanged.
            YungModelShowDialog.newInstance(dialogTag).show(getSupportFragmentManager(), "YungModelShowDialog");
        }
    }

    public void showPasswordFragment(boolean needsPassword, String title) {
        // Besides the step number in the last argument, the three password builders differ only in
        // the string passed. Here and in step 3 it is a title, while step 4 passes the current
        // password in that slot.
        YungModelPassWordFragment yungModelPassWordFragment = YungModelPassWordFragment.newInstance(needsPassword, title, 1);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.yung_content, yungModelPassWordFragment)
                .commitAllowingStateLoss();
        currentStep = 2;
    }

    public void showNewPasswordFragment(boolean isNeedsPassword, String title) {
        YungModelPassWordFragment yungModelPassWordFragment = YungModelPassWordFragment.newInstance(isNeedsPassword, title, 2);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.yung_content, yungModelPassWordFragment)
                .commitAllowingStateLoss();
        currentStep = 3;
    }

    public void showVerifyPasswordFragment(boolean needsPassword, String currentPassword) {
        YungModelPassWordFragment yungModelPassWordFragment = YungModelPassWordFragment.newInstance(needsPassword, currentPassword, 3);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.yung_content, yungModelPassWordFragment)
                .commitAllowingStateLoss();
        currentStep = 4;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Back is consumed here and never reaches the superclass, so the activity closes only
        // through handleBack at step 1. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isHandled = true;
            handleBack();
        }
        return isHandled || super.onKeyDown(keyCode, event);
    }

    /**
     * Same mapping as the back icon listener, minus the keyboard hiding. A change to one should be
     * made in both.
     */
    private void handleBack() {
        if (currentStep == 1) {
            finish();
        } else if (currentStep == 2) {
            showYungModelFragment(false, 0);
        } else if (currentStep == 3) {
            showPasswordFragment(needsPassword, "");
        } else {
            showYungModelFragment(false, 0);
        }
    }
}
