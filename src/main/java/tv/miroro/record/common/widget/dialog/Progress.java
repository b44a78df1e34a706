/*
 * Keeps one process-wide spinner progress dialog that callers show and dismiss through the
 * singleton. show takes a Builder; without a context it falls back to the top activity from
 * AppManager and does nothing if there is none. The dialog is rebuilt when it is absent or the
 * context has changed; otherwise the existing dialog only gets the new message. Exceptions from
 * showing or dismissing are logged instead of thrown.
 */
package tv.miroro.record.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;

import tv.miroro.record.ui.base.AppManager;
import tv.miroro.record.common.utils.ILog;

/**
 * 表示请求加载的进度条
 */
public class Progress {

    private static final Progress instance = new Progress();
    private final String tag = Progress.class.getSimpleName();
    private ProgressDialog dialog;
    private Context dialogContext;

    private Progress() {
    }

    public static Progress getInstance() {
        return instance;
    }

    public void show(@NonNull Builder builder) {

        // The top activity is written back into the builder, so the builder keeps the context that
        // was actually used.
        if (null == builder.context) builder.context = AppManager.getInstance().getTopActivity();

        // With no activity to attach to, nothing is shown.
        if (null == builder.context) return;

        try {

            // A dialog is built only when none exists or the context differs, and cancelable is
            // applied only here, so a reused dialog keeps its earlier setting.
            if (null == dialog || dialogContext != builder.context) {
                // Closes a dialog still showing for the old context before it is replaced.
                dismiss();
                dialog = new ProgressDialog(builder.context);
                dialogContext = builder.context;
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(builder.cancelable);
            }

            // The message is set on every call, whether the dialog is reused or new.
            dialog.setMessage(builder.message);

            // Calling show again while the dialog is visible only updates its message.
            if (!dialog.isShowing())
                dialog.show();
        } catch (Throwable e) {
            ILog.e(tag, "show progress", e);
        }

    }

    public void dismiss() {
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
                // After a dismissal the next show builds a fresh dialog; a dialog that was not
                // showing is kept for reuse.
                dialog = null;
            }

        } catch (Throwable e) {
            ILog.e(tag, "dismiss progress", e);
        }
    }

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;

        public Context context() {
            return context;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public String message() {
            return message;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }
    }
}
