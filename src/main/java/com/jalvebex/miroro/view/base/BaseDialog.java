package com.jalvebex.miroro.view.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs. A subclass either builds the whole Dialog (onCreateDialog(Context),
 * then bindData) or gives a content view (createView or its synonyms), which is then set up by
 * onViewCreated(View), initView and showAd.
 */
public abstract class BaseDialog extends DialogFragment {
    protected Context context;
    protected Context mContext;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = onCreateDialog(getActivity());
        if (dialog != null) {
            bindData(dialog);
            return dialog;
        }
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /** The whole dialog, for subclasses that build it themselves; null uses the content view. */
    public Dialog onCreateDialog(Context context) {
        return null;
    }

    public void bindData(Dialog dialog) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createDialogView(inflater, container, savedInstanceState);
    }

    public View createDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
        showAd(view);
    }

    public void onViewCreated(View view) {
        initView(view);
    }

    public void initView(View view) {
        initViews(view);
    }

    public void initViews(View view) {
    }

    public void showAd(View view) {
    }

    /** Size, gravity and window animation of the dialog window (call from onStart). */
    public void setWindowParams(int width, int height, int gravity, int animationStyle) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
        window.setWindowAnimations(animationStyle);
    }

    /** True once the dialog has no live activity. */
    public boolean isDestroyed() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing() || isRemoving() || isDetached();
    }

    public boolean isInactive() {
        return isDestroyed();
    }

    public boolean isInvalid() {
        return isDestroyed();
    }

    public boolean isContextInvalid() {
        return isDestroyed();
    }

    public boolean isActivityDestroyed() {
        return isDestroyed();
    }

    /** Shows or hides a modal progress dialog over this one. */
    public void showLoading(boolean show) {
        if (show) {
            if (isDestroyed()) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        showLoading(false);
        super.onDestroyView();
    }
}
