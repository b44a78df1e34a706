/*
 * Base for dialog fragments: onCreate keeps the host activity as context, then onCreateDialog has
 * the subclass build and configure the dialog and applies a shared window animation to it.
 */
package com.jalvebex.miroro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.T;

abstract
public class BaseDialog extends DialogFragment
{
    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // context was set in onCreate, which runs before onCreateDialog, so subclasses get the
        // host activity here.
        Dialog dialog = createDialog(context);
        setupDialog(dialog);
        final Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.basedialog_animation);
        return dialog;
    }

    public abstract Dialog createDialog(Context context);

    public abstract void setupDialog(Dialog dialog);

    public void showNoNetworkToast()
    {
        T.show(context, R.string.s_no_available_network);
    }
}
