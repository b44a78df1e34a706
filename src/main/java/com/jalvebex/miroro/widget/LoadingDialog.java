package com.jalvebex.miroro.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 等待对话框：标题、提示文字和转圈
 */
public class LoadingDialog {

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    private ProgressDialog dialog;
    private String messageText;

    public LoadingDialog(Context context, final OnDismissListener listener) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                if (listener != null) {
                    listener.onDismiss(dlg);
                }
            }
        });
    }

    public void setTitleText(String title) {
        dialog.setTitle(title);
    }

    public void setMessageText(String message) {
        messageText = message;
        dialog.setMessage(message);
    }

    public String getMessageText() {
        return messageText;
    }

    public void setDialogCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void showDialog() {
        dialog.show();
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void release() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
