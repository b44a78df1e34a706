/*
 * Forwards a dialog cancel to the owning KasEditBarDialog's cancelListener when one is set; the
 * dialog field must be assigned first.
 */
package com.jalvebex.miroro.widget;

import android.content.DialogInterface;

class KasEditBarCancelListener implements DialogInterface.OnCancelListener {

	KasEditBarDialog dialog;
	KasEditBarCancelListener(){}
	@Override
	public void onCancel(DialogInterface dialog) {
		if (null != this.dialog.cancelListener) {
			this.dialog.cancelListener.onCancel(dialog);
		}
	}
}
