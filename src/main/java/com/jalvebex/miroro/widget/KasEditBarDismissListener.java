/*
 * On dismiss, empties the owning KasEditBarDialog's description box, skipping this when its fields
 * are unset; the dialog field must be assigned first.
 */
package com.jalvebex.miroro.widget;

import android.content.DialogInterface;

class KasEditBarDismissListener implements DialogInterface.OnDismissListener {
    KasEditBarDialog dialog;

    KasEditBarDismissListener() {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if ((dialog.countView != null) && (dialog.textWatcher != null)
                && (dialog.descEdit != null)) {
            dialog.descEdit.setText("");
        }
    }
}
