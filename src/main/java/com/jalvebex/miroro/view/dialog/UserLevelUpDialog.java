package com.jalvebex.miroro.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalvebex.miroro.R;

/**
 * Congratulates the user on the level the IM server reports reached.
 */
public class UserLevelUpDialog extends DialogFragment {

    public static UserLevelUpDialog newInstance(int level) {
        UserLevelUpDialog dialog = new UserLevelUpDialog();
        Bundle args = new Bundle();
        args.putInt("level", level);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int level = getArguments() == null ? 0 : getArguments().getInt("level");
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.user_level_up, level))
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .create();
    }
}
