/*
 * Shows a fixed warning text with a single confirm button and passes the click on to a listener
 * set through setCallback. The text comes from the arguments, but the listener is held only in a
 * field, so a recreated dialog has none until setCallback is called again. The dialog does not
 * close itself on confirm, and a touch outside it does not close it either.
 */
package com.jalvebex.miroro.view.dialog.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseDialog;

/**
 * Shows a warning text; the confirm click is passed on to the listener.
 */
public class IMWarningDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null, in which case the confirm button does nothing.
     */
    private ConfirmListener callback;
    private String content;
    private TextView contentView;

    public static IMWarningDialog newInstance(String content) {
        IMWarningDialog dialog = new IMWarningDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.content = bundle.getString("content");
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_dialog_warning, container, false);
        contentView = (TextView) rootView.findViewById(R.id.content_text);
        rootView.findViewById(R.id.confirm_button).setOnClickListener(this);
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView) {
        contentView.setText(content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                // The listener gets the clicked view. Closing the dialog, if wanted, is left to
                // it.
                if (callback != null) {
                    callback.onConfirm(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Can be called before or after the dialog is shown, since the field is read only when the
     * button is clicked.
     */
    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    public interface ConfirmListener {

        void onConfirm(View view);

    }
}
