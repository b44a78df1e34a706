/*
 * Shows a non-cancelable DialogFragment in one of three modes taken from its arguments.
 * MODEL_CLOSED and MODEL_OPEN set matching title and content strings and run a ten-second
 * countdown on the tv_todo button, which ends by starting MiroRoTV with an exitApp action.
 * MODEL_NOTICE keeps the layout's own text, runs no countdown, and its button just dismisses. In
 * the countdown modes a tap disposes the countdown before restarting, and onDestroy disposes it on
 * any other way out.
 */
package com.jalvebex.miroro.view.dialog.yungmodel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class YungModelShowDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvTopTitle;
    private TextView tvTopContent;
    private TextView tvTodo;
    /**
     * Stays MODEL_CLOSED (0) when there are no arguments; with arguments but no "model" key it
     * becomes MODEL_OPEN. A value outside the three constants sets no texts but still starts the
     * countdown.
     */
    private int model;
    public static final int MODEL_CLOSED = 0;
    public static final int MODEL_OPEN = 1;
    public static final int MODEL_NOTICE = 2;
    private Disposable countdownDisposable;

    public static YungModelShowDialog newInstance(int mode) {
        YungModelShowDialog frag = new YungModelShowDialog();
        Bundle args = new Bundle();
        args.putInt("model", mode);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_yung_model, container, false);
        tvTodo = (TextView) dialogView.findViewById(R.id.tv_todo);
        tvTodo.setOnClickListener(this);
        tvTopContent = (TextView) dialogView.findViewById(R.id.tv_top_content);
        tvTopTitle = (TextView) dialogView.findViewById(R.id.tv_top_title);
        // getDialog() must already be non-null here; consuming the back key, together with
        // setCanceledOnTouchOutside(false) in onCreateDialog, leaves the button or the countdown
        // as the way out.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return dialogView;
    }

    @Override
    public void onViewCreated(View view) {
        Bundle args = getArguments();
        if (args != null) {
            model = args.getInt("model", MODEL_OPEN);
        }
        // Notice mode returns before the countdown, so countdownDisposable stays null and onClick
        // dismisses instead of restarting.
        if (model == MODEL_NOTICE) {
            return;
        }

        if (model == MODEL_CLOSED) {
            tvTopTitle.setText(getString(R.string.yungmodel_has_close));
            tvTopContent.setText(getString(R.string.yungmodel_has_close1));
        } else if (model == MODEL_OPEN) {
            tvTopTitle.setText(getString(R.string.yungmodel_has_open));
            tvTopContent.setText(getString(R.string.yungmodel_has_open1));
        }
        // Values 0 to 10 arrive one per second starting at once and are shown as 10 down to 00 on
        // the main thread; completion calls restartApp, and errors are dropped.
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
        if (tvTodo != null) {
            String content;
            // Single digits get a leading zero, e.g. 3 shows as "03".
            if (i < 10) {
                content = String.format(getString(R.string.restart_app_now), "0" + i);
            } else {
                content = String.format(getString(R.string.restart_app_now), "" + i);
            }
            SpannableStringBuilder spanStr = new SpannableStringBuilder(content);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#00A699"));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#888888"));
            // Colors the first six characters one way and the rest another; the formatted text
            // must be at least six characters long or setSpan throws.
            spanStr.setSpan(colorSpan, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(colorSpan2, 6, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvTodo.setText(spanStr);

        }
    }

    private void restartApp() {
        // The intent is built on the application context but started from mContext; CLEAR_TOP and
        // the exitApp extra leave the rest to MiroRoTV.
        Intent restartIntent = new Intent(mContext.getApplicationContext(), MiroRoTV.class);
        restartIntent.putExtra("mainActivityAction", "exitApp");
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(restartIntent);
    }

    @Override
    public void onClick(View v) {
        if (model == MODEL_NOTICE) {
            dismissAllowingStateLoss();
        } else {
            // Disposing first stops the countdown's completion from calling restartApp a second
            // time.
            if (countdownDisposable != null) {
                countdownDisposable.dispose();
                countdownDisposable = null;
            }
            restartApp();
        }
    }

    @Override
    public void onDestroy() {
        // Covers exits that never reach onClick, so the countdown cannot call restartApp after the
        // fragment is destroyed.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
        super.onDestroy();
    }
}
