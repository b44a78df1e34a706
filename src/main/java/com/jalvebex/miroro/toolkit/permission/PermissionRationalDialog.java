/*
 * Dialog fragment that shows a permission reason and reports the user's choice. The reason comes
 * from the fragment arguments: a string resource id under "reasonres", or else a plain string
 * under "reason", and it is placed in the dialog's text view. Confirm or cancel records the choice
 * and dismisses the dialog. The choose listener then learns the choice through the dismiss
 * handling.
 */
package com.jalvebex.miroro.toolkit.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalvebex.miroro.R;

public class PermissionRationalDialog extends DialogFragment implements View.OnClickListener
{
    private String reason;
    private Context context;
    private onChooseListener listener;
    private boolean confirmed = false;

    public void setOnChooseListener(onChooseListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Arguments must be supplied before creation, because the bundle is read directly.
        Bundle b = getArguments();
        int reasonRes = b.getInt("reasonres", 0);
        // A resource id of 0 means none was given; the plain string is used instead, and it
        // defaults to empty when that is absent too.
        if (reasonRes != 0)
        {
            reason = context.getString(reasonRes);
        }
        else
        {
            reason = b.getString("reason", "");
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog prDialog = new Dialog(context, R.style.alert_dialog);
        prDialog.setContentView(R.layout.permission_rational_dialog);
        Window dWindow = prDialog.getWindow();
        if (dWindow != null)
        {
            dWindow.setWindowAnimations(R.style.alert_dialog_animation);
        }
        // Outside taps do not close the dialog, so the choice comes from the buttons or from
        // another kind of dismissal.
        prDialog.setCanceledOnTouchOutside(false);
        TextView tvContent = (TextView) prDialog.findViewById(R.id.tv_content);
        tvContent.setText(reason);
        prDialog.findViewById(R.id.btn_confirm).setOnClickListener(this);
        prDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        prDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (listener != null)
                {
                    listener.onChoose(confirmed);
                }
            }
        });
        return prDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (listener != null)
        {
            listener.onChoose(confirmed);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the two buttons change confirmed; it starts as false, so any other dismissal
        // reports false.
        switch (v.getId())
        {
            case R.id.btn_cancel:
                confirmed = false;
                dismiss();
                break;
            case R.id.btn_confirm:
                confirmed = true;
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface onChooseListener
    {
        void onChoose(boolean isConfirmed);
    }
}
