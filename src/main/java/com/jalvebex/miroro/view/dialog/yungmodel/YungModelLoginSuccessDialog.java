/*
 * isModelOpen, fixed at construction, picks which content string appears. onCreate binds the
 * views, blocks dismissal by back key and outside touch, and then starts an RxJava countdown that
 * relabels the confirm button each second and calls restartApp when it completes. The subscription
 * is disposed in onDetachedFromWindow.
 */
package com.jalvebex.miroro.view.dialog.yungmodel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Notice that counts down from 10 and then starts MiroRoTV. Tapping confirm does the same at
 * once.
 */
public class YungModelLoginSuccessDialog extends Dialog implements View.OnClickListener {


    private TextView tvConfirm;
    private TextView tvContent;
    /**
     * Fixed at construction; only startCountdown reads it, to choose between the open and closed
     * content strings.
     */
    private boolean isModelOpen;
    private Disposable countdownDisposable;

    public YungModelLoginSuccessDialog(@NonNull Context context, boolean isModelOpen) {
        super(context, R.style.YungModelSuccessLogin_Dialog);
        this.isModelOpen = isModelOpen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_yungmodel_login_success);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvConfirm.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // Returning true consumes the back key, so with setCanceledOnTouchOutside(false) neither
        // back nor an outside tap closes the dialog.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        startCountdown();

    }

    private void startCountdown() {
        if (isModelOpen) {
            tvContent.setText(getContext().getText(R.string.yungmodel_has_open2));
        } else {
            tvContent.setText(getContext().getText(R.string.yungmodel_has_close2));
        }
        // intervalRange emits 0 to 10, one value per second starting at once, so the label shows
        // 10, 09 … 00; completion after the eleventh value calls restartApp, and errors are
        // dropped. observeOn moves delivery to the main thread because each value updates a view.
        countdownDisposable = Flowable.intervalRange(0L, 10 + 1,
                0L, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> updateCountdown((int) (10L - l)),
                        throwable -> {
                        }, () -> {
                            restartApp();
                        });

    }

    private void updateCountdown(int i) {
        if (tvConfirm != null) {
            String content;
            // Single digits get a leading zero so every shown value has two characters, e.g. 7
            // becomes "07".
            if (i < 10) {
                content = String.format(getContext().getResources().getString(R.string.restart_app_now), "0" + i);
            } else {
                content = String.format(getContext().getResources().getString(R.string.restart_app_now), "" + i);
            }
            SpannableStringBuilder spanStr = new SpannableStringBuilder(content);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#00A699"));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#888888"));
            // The first six characters of the formatted text get one fixed color and the rest
            // another, so the restart_app_now text must format to at least six characters or
            // setSpan throws.
            spanStr.setSpan(colorSpan, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(colorSpan2, 6, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvConfirm.setText(spanStr);

        }
    }

    private void restartApp() {
        Intent restartIntent = new Intent(getContext(), MiroRoTV.class);
        restartIntent.putExtra("mainActivityAction", "exitApp");
        // CLEAR_TOP drops activities above an existing MiroRoTV. The action extra is read there.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(restartIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                restartApp();
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the countdown so it cannot update the label or call restartApp after the window is
        // gone.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
        super.onDetachedFromWindow();
    }
}
