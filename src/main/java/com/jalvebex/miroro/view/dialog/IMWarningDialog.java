/*
 * Modal warning that shows text passed in the arguments and has one confirm button, whose click
 * goes to a listener the caller sets.
 */
package com.jalvebex.miroro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseDialog;

public class IMWarningDialog extends BaseDialog implements View.OnClickListener
{
    private String content;
    private ConfirmListener confirmListener;


    private TextView contentView;


    public static IMWarningDialog newInstance(String content)
    {
        IMWarningDialog dialog = new IMWarningDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        content = bundle.getString("content");
    }

    @Override
    public Dialog onCreateDialog(Context context)
    {
        Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.im_dialog_warning);
        dialog.getWindow().setWindowAnimations(R.style.alert_dialog_animation);
        // A tap outside does not close the dialog, and the confirm button is the only control
        // wired up.
        dialog.setCanceledOnTouchOutside(false);
        contentView = (TextView) dialog.findViewById(R.id.content_text);
        dialog.findViewById(R.id.confirm_button).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void bindData(Dialog dialog)
    {
        contentView.setText(content);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.confirm_button:
                // With no listener set the click does nothing, and the dialog never dismisses
                // itself here, so closing it is left to the listener.
                if (confirmListener != null)
                    confirmListener.onConfirm(view);
                break;
        }
    }

    /**
     * Setting a listener replaces any earlier one; it must be set before the click to have any
     * effect.
     */
    public void setConfirmListener(ConfirmListener listener)
    {
        confirmListener = listener;
    }

    public interface ConfirmListener
    {
        void onConfirm(View view);
    }
}
