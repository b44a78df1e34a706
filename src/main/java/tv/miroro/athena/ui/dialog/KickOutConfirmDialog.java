/*
 * Confirmation dialog with a title, a single radio option labelled with the content text, and
 * confirm and cancel buttons. Builder collects the title, content and listener. newInstance stores
 * the two texts in arguments, which onCreate reads back, while the listener is set directly on the
 * instance. Cancel dismisses. Confirm passes the radio's checked state and the dialog to the
 * listener, which then decides on dismissal, or dismisses directly when no listener is set.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.zues.utils.AppUtils;

/**
 * 踢人确认弹窗
 */

public class KickOutConfirmDialog extends IMBaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;
    private RadioButton ignoreCheck;

    private String title;
    private String content;
    private ConfirmClickListener clickListener;

    public static class Builder {

        private String title;
        private String content;
        private ConfirmClickListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setListener(ConfirmClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build delegates to newInstance, so both routes produce the same setup.
         */
        public KickOutConfirmDialog build() {
            return newInstance(this);
        }
    }

    public static KickOutConfirmDialog newInstance(Builder builder) {
        KickOutConfirmDialog dialog = new KickOutConfirmDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", builder.title);
        bundle.putString("content", builder.content);

        dialog.setArguments(bundle);
        // The listener is held only as a field, not in the arguments bundle.
        dialog.setConfirmClickListener(builder.listener);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing texts default to empty strings.
        title = bundle.getString("title", "");
        content = bundle.getString("content", "");
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_qq_kick_out_confirm, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        ignoreCheck = (RadioButton) view.findViewById(R.id.rb_ignore);
        ignoreCheck.setText(content);
        return view;
    }

    @Override
    public void onViewReady(View rootView) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is the screen width minus 40dp on each side, e.g. 1080 - 2 * 120 = 840px at 3x
        // density; it is set in onStart, once the dialog window exists.
        int w = AppUtils.getScreenSize(getActivity()).x - AppUtils.dp2px(context, 40f) * 2;
        setDialogSize(w, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void setConfirmClickListener(ConfirmClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            if (clickListener != null) {
                // The listener owns dismissal, so it can keep the dialog open.
                clickListener.onConfirm(ignoreCheck.isChecked(), this);
            } else {
                dismiss();
            }
        }
    }

    public interface ConfirmClickListener {
        void onConfirm(boolean isIgnore, KickOutConfirmDialog dialog);
    }
}
